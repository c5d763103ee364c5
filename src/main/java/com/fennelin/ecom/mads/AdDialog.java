package com.fennelin.ecom.mads;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.ArrayList;

/**
 * Hosts ad web views. Dismissing it tears down every view it holds and also the shared view pool.
 */
public class AdDialog extends Dialog {
	private RelativeLayout layout;

	private Ad ad;

	private ArrayList<AdWebView> webViews;

	private ShowCounter countListener;

	@Override
	public void dismiss() {
		super.dismiss();
		// The ad listener is told before the views are removed, so the listener still runs while
		// the layout has its children.
		if (ad != null && ad.getAdListener() != null) {
			ad.getAdListener().onAdDismiss(ad);
		}
		if (layout != null) {
			layout.removeAllViews();
		}

		if (webViews != null) {
			for (AdWebView adWebView : webViews) {
				// Listeners are detached before destroy, so no callback from a view reaches the ad
				// once teardown has started.
				adWebView.setAdClickListener(null);
				adWebView.setAdListener(null);
				adWebView.destroy();
			}
			webViews.clear();
			webViews = null;
			countListener = null;
		}

		// This runs on every dismiss, even when no web views were ever added.
		AdViewPool.getInstance().destroy();
	}

	/**
	 * 按屏幕密度返回广告宽高
	 *
	 * @return px
	 */
	public static int[] getAdSizes() {
		// Size defaults based on density:
		int[] sizes = new int[2];
		int width = 300;
		int height = 250;
		// Density buckets: 400 dpi or more gives 900x750, 320–399 gives 600x500, 240–319 gives
		// 450x380, and anything lower keeps 300x250.
		int density = SDKUtils.getDensityDpi();
		if (density >= 400) {
			width = 900;
			height = 750;
		} else if (density >= 320) {
			width = 600;
			height = 500;
		} else if (density >= 240) {
			width = 450;
			height = 380;
		}

		sizes[0] = width;
		sizes[1] = height;

		return sizes;
	}

	protected AdDialog(Context context) {
		super(context);
	}

	private static class ShowCounter implements AdListener {
		private int size;

		private int count;

		private ShowCallback callback;

		@Override
		public void onShowAd() {
			// With size 1 the first show fires onAllShown and then onFirstShown, in that order.
			count++;

			if (callback != null) {
				if (count == size) {
					callback.onAllShown();
				}
				if (count == 1) {
					callback.onFirstShown();
				}
			}
		}

		@Override
		public void onReceiveAd(Ad ad) {
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
		}

		@Override
		public void onClick(Ad ad) {
		}

		@Override
		public void onAdDismiss(Ad ad) {
		}
	}

	private interface ShowCallback {
		void onAllShown();

		void onFirstShown();

	}
}
