/*
 * Banner adapter that wraps a BdApiAdView in an AdViewWrapper and turns the view's listener
 * callbacks into layout actions and stats reports. handle builds both views, starts the load and
 * may schedule the layout's next rotation. Receipt resets the layout's rollover, failure reports
 * and rolls over to another ration, and onShowAd pushes the wrapper into the layout and reports a
 * show. The destroyed flag makes receive and failure callbacks that arrive after destroy into
 * no-ops.
 */
package com.fennelin.ecom.mads.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdConfig;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdViewWrapper;
import com.fennelin.ecom.mads.util.AdStatsReporter;
import com.fennelin.ecom.mads.util.LogUtils;

public class BdApiAdapter extends AdSwitchAdapter implements AdListener {
    private BdApiAdView adView;
    private AdViewWrapper  adWrapper;

    public BdApiAdapter(AdSwitchLayout layout, AdRation ration) {
        super(layout, ration);
        LogUtils.d("BdApiAdapter", "Create BdApiAdapter");
    }

    @Override
    public void handle(boolean needCycle) {
        // Returns without building anything if the layout or its activity is gone, so no callback
        // and no rotation follow.
        AdSwitchLayout  layout = layoutRef.get();
        if (layout != null) {
            Activity activity = layout.activityReference.get();
            if (activity == null) {
                return;
            }
            if(TextUtils.isEmpty(ration.getPublisherId())){
            	// Writes into the shared ration; BdApiAdView needs this id, along with the key and
            	// secret key, to build any request.
            	ration.setPublisherId(layout.getPublisherId());//使用给LayoutLout的publisherId值
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdConfig.getAdSize()[0], AdConfig.getAdSize()[1]);
            
            adWrapper=new AdViewWrapper(activity, this);
        	adWrapper.setTag("badiapi");
            adView = new BdApiAdView(activity, ration);
            adView.setAdListener(this);

            // The load is asynchronous; the view joins the wrapper right after, and the wrapper
            // reaches the layout only in onShowAd.
            adView.loadAd();//发起第三方的请求
            adWrapper.addView(adView, params);
            // Rotation is scheduled whether or not the load later succeeds, but only when
            // requested and the layout has a window.
            if (needCycle && layout.isHasWindow()) {
                layout.rotateThreadedDelayed();//发送滚动任务
            }
        }
    }
	@Override
	public void onReceiveAd(Ad ad) {
		 if (destroyed) {
	            return;
	        }
	        AdSwitchLayout layout = layoutRef.get();
	        if (layout != null) {
	        	if (layout.getAdSwitchListener() != null) {
	        		layout.getAdSwitchListener().onReceiveAd();//通知外部开发者加载好了
	        	}
	        	// The developer listener hears of receipt even for an unexpected Ad type; only the
	        	// rollover reset is skipped.
	        	if(!(ad instanceof BdApiAdView)){
	        		LogUtils.i("invalid BdApiAdView", "");
	        		return;
	        	}
	        	layout.resetRollover();
	        }
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
	        if (destroyed) {
	            return;
	        }
	        // Detaching stops further failures from this view, such as those from its own reload
	        // timer, from rolling the layout over again.
	        ad.setAdListener(null);
	        //报告失败数
			if (ration != null) {
			    AdStatsReporter.reportFailure(ration.getId(),2,ration.getPublisherId());
			    AdStatsReporter.flush();
			}
	        AdSwitchLayout layout = layoutRef.get();
	        if (layout != null) {
	        	LogUtils.d("BdApiAdapter", "fetch ad error, and invoke rollvoer().");
	        	layout.rollover(ration);//请求失败，聚合滚动
	        }
	
	}

	@Override
	public void onClick(Ad ad) {
		if (ration != null) {
			 AdStatsReporter.reportClick(ration.getId(),2,ration.getPublisherId());
			 AdStatsReporter.flush();
		}
		 AdSwitchLayout layout = layoutRef.get();
	     if (layout != null) {
	     	 if (layout.getAdSwitchListener() != null) {
	     		layout.getAdSwitchListener().onClick();//通知开发者这里被点击
	         }
	 	 }
	}

	@Override
	public void onAdDismiss(Ad ad) {
		
	}

	@Override
	public void destroy() {
		destroyed = true;
		if (adView != null) {
			// The listener is cleared first so nothing reaches this adapter while the view shuts
			// down.
			adView.setAdListener(null);
			adView.webView.stopLoading();
			adView.destroy();
			adView = null;
		}
		if (adWrapper != null) {
			adWrapper = null;
		}
		LogUtils.d("BdApiAdapter", "BdApiAdapter destoryed");
	}

	@Override
	public void onShowAd() {
		AdSwitchLayout layout = layoutRef.get();
        if (layout != null) {
        	layout.pushSubView(adWrapper);
        	layout.removeViews(adWrapper, 0l);
			if (ration != null) {
				 AdStatsReporter.reportShow(ration.getId(),2,ration.getPublisherId());
				 AdStatsReporter.flush();
			}
			//通知开发者广告已展示
			if (layout.getAdSwitchListener() != null) {
				layout.getAdSwitchListener().onShowAd();
			}
        }	
	}
}
