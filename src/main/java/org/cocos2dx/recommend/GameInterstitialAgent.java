/*
 * Shows a full-screen promotion for another game that the user has not installed, using a two-step
 * cycle kept in a preferences file. Each request first reads the game stored by the previous
 * response and shows it if its picture is already in the disk cache, or preloads the picture
 * otherwise. It then replaces the stored entry with the first game of the new response, or clears
 * it on any failure. As a result, the game shown always comes from an earlier response, never the
 * one currently in flight. Tapping the picture or the pop-in button opens the store page for the
 * stored package.
 */
package org.cocos2dx.recommend;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.cocos2dx.http.AsyncHttpClient;
import org.cocos2dx.http.AsyncHttpResponseHandler;
import org.cocos2dx.http.RequestParams;
import org.cocos2dx.moregame.MoreGameBean;
import org.cocos2dx.randing.sdk.R;
import org.cocos2dx.utils.RoundImageDrawable;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 插页式游戏
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameInterstitialAgent {
	private Context mContext;
	private String gameKey;

	/**
	 * Name of the preferences file; the three fields below are the keys under which the current
	 * promoted game is kept.
	 */
	private String fileName = "interstitialGame";
	private String gameName = "gameName";
	private String packageName = "packageName";
	private String gameImage = "gameImage";

	/**
	 * Image options shared by the preload and the dialog; the disk cache they enable is what
	 * validateGameImage later looks up.
	 */
	private DisplayImageOptions options;
	private AsyncHttpClient asyncHttpClient;

	// 插页广告延迟加载时间
	private long delayed = 0;

	// 静态工厂方法
	public static GameInterstitialAgent getIntance(Context context,
			String gameKey, long delayed) {
		// Every call builds a new agent, so each call also sends a new request when the network is
		// up.
		return new GameInterstitialAgent(context, gameKey, delayed);
	}

	/**
	 * 构造函数加载封面
	 */
	public GameInterstitialAgent(Context context, String gameKey, long delayed) {
		this.mContext = context;
		this.gameKey = gameKey;
		this.delayed = delayed;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_bg)
				.showImageForEmptyUri(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// With no network nothing is read or shown, because the stored entry is only checked from
		// the request's onStart.
		if (SystemTool.checkNet(context)) {
			loadGameByInterstitial();
		}
	}

	/**
	 * 对外开放，用于重新加载
	 */
	public void loadGameByInterstitial() {
		// The gameKey is appended to the path and the body is empty. The response arrives in
		// responseHandler.
		asyncHttpClient = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		asyncHttpClient.post(mContext,
				"http://www.games.example/gameadmin/api/moregameListByGroup/"
						+ gameKey, rp, responseHandler);
	}

	// Http请求
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			// Uses the entry saved by the previous response, since this runs before the new one
			// arrives.
			String gameImage_ = PreferenceHelper.readString(mContext, fileName,
					gameImage, "");
			String packageName_ = PreferenceHelper.readString(mContext,
					fileName, packageName, "");
			validateGameImage(gameImage_, packageName_);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// content 内容
			String content = new String(responseBody);
			try {
				// The body is parsed three times. Malformed JSON throws here and falls into the
				// catch, which clears the stored entry.
				boolean success = new JSONObject(content)
						.optBoolean("success");
				new JSONObject(content).optString("message");
				String data = new JSONObject(content).optString("data");
				if (success) {
					List<MoreGameBean> moreGameList = new ArrayList<MoreGameBean>();
					// If data is not a valid array of beans, or parses to null so that addAll
					// throws, the catch below clears the stored entry.
					moreGameList.addAll(JSON.parseArray(data, MoreGameBean.class));
					if (!moreGameList.isEmpty()) {
						// Only the first game is kept. The others in the list are dropped.
						MoreGameBean moreGameBean = moreGameList.get(0);
						PreferenceHelper.write(mContext, fileName, gameName,
								moreGameBean.getName());
						PreferenceHelper.write(mContext, fileName, packageName,
								moreGameBean.getAction());
						PreferenceHelper.write(mContext, fileName, gameImage,
								moreGameBean.getPic());
					} else {
						// Clearing on an empty list or success=false stops a stale game from being
						// shown on the next start.
						resetGameInterstitial();
					}
				} else {
					resetGameInterstitial();
				}
			} catch (Exception e) {
				Log.e(statusCode + "", String.valueOf(e));
				resetGameInterstitial();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Log.e(statusCode + "", String.valueOf(error));
			resetGameInterstitial();
		}
	};

	/**
	 * Empty strings make the StringUtils.isEmpty checks in validateGameImage fail, so no dialog
	 * appears until a later success stores a game.
	 */
	private void resetGameInterstitial() {
		PreferenceHelper.write(mContext, fileName, gameName, "");
		PreferenceHelper.write(mContext, fileName, packageName, "");
		PreferenceHelper.write(mContext, fileName, gameImage, "");
	}

	// 验证广告封面是否存在
	private void validateGameImage(final String gameImage,
			final String packageName) {
		// 非空且未安装则显示
		if (!StringUtils.isEmpty(gameImage) && !StringUtils.isEmpty(packageName)
				&& !validateGamePackage(packageName)) {
			// The disk cache is keyed by the image URL, so a picture is found only if an earlier
			// loadImage with these options stored it.
			final File mFile = ImageLoader.getInstance().getDiskCache()
					.get(gameImage);
			if (mFile == null) {
				// This call only warms the cache, because its listener does nothing. The dialog
				// for this game can appear only on a later request, once the picture is on disk.
				ImageLoader.getInstance().loadImage(gameImage, options,
						imageLoadingListener);
			} else {

				// delayed is in milliseconds. With 0 the dialog is posted to run as soon as the
				// handler's queue reaches it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showInterstitialDialog(mFile);
					}
				}, delayed);
			}
		}
	}

	private void showInterstitialDialog(File mFile) {
		boolean isHoneycomb = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
		final Dialog gameDialog = new Dialog(mContext, R.style.mystyle3);
		View gameView = View.inflate(mContext, R.layout.recommend_dialog_view,
				null);
		final ImageView recommendIv = (ImageView) gameView
				.findViewById(R.id.recommendIv);
		ImageButton okBtn = (ImageButton) gameView.findViewById(R.id.okBtn);
		ImageButton closeBtn = (ImageButton) gameView
				.findViewById(R.id.closeBtn);

		if (isHoneycomb) {
			// The button starts at zero size so the animation below can grow it to full size, 300
			// ms long after a 500 ms wait.
			okBtn.setScaleY(0);
			okBtn.setScaleX(0);
		} else {
			ViewHelper.setScaleY(okBtn, 0);
			ViewHelper.setScaleX(okBtn, 0);
		}
		ViewPropertyAnimator.animate(okBtn).setDuration(300).setStartDelay(500)
				.scaleX(1).scaleY(1).start();
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppFromMarket(gameDialog);
			}
		});

		recommendIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppFromMarket(gameDialog);
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameDialog.dismiss();
			}
		});

		// Tapping outside the picture and the buttons closes the dialog without opening the store.
		gameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameDialog.dismiss();
			}
		});

		// The cached file is decoded again through a file URI so the bitmap's real size can drive
		// the layout.
		ImageLoader.getInstance().loadImage("file:///" + mFile.getPath(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String url, View imageView,
							Bitmap mBitmap) {
						ViewGroup.LayoutParams lp = recommendIv.getLayoutParams();
						// Keeps the picture's aspect ratio at full screen width. For example, an
						// 800×400 bitmap on a 1080-pixel-wide screen gives 400*1080/800 = 540.
						// Multiplying before dividing avoids losing precision in integer math.
						int layoutHeight = mBitmap.getHeight()
								* mContext.getResources().getDisplayMetrics().widthPixels
								/ mBitmap.getWidth();
						lp.height = layoutHeight;
						recommendIv.setLayoutParams(lp);
						// Wraps the bitmap in a drawable with a corner radius of 10.
						recommendIv.setImageDrawable(new RoundImageDrawable(
								mBitmap, 10));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		gameDialog.setContentView(gameView);
		gameDialog.show();
	}

	// 图片预加载监听
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String url, View imageView,
				Bitmap mBitmap) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Returns true only when the package is installed, and false when the lookup throws
	 * NameNotFoundException.
	 */
	private boolean validateGamePackage(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return (packageInfo == null) ? false : true;
	}

	private void openAppFromMarket(Dialog dialog) {
		dialog.dismiss();
		// Reads the package at tap time. A response that arrives while the dialog is open may
		// already have replaced or cleared it, and an empty value gives a store link with no id.
		String packageName_ = PreferenceHelper.readString(mContext, fileName,
				packageName, "");
		Uri uri = Uri.parse("market://details?id=" + packageName_);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the start succeed when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// If no app can handle market links, the exception is only printed, and the dialog is
			// already dismissed.
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
