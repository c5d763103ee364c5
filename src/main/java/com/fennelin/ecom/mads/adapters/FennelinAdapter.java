/*
 * Banner adapter for AdView. handle builds an AdViewWrapper and a banner AdView for the layout's
 * publisher id and the ration's idea id, starts loading, and may schedule the layout's next
 * rotation. The listener callbacks then drive the layout: receipt resets rollover, failure reports
 * and rolls over, a show pushes the wrapper into the layout and reports it, and a click reports
 * and notifies the developer listener. The destroyed flag set by destroy turns later receive and
 * failure callbacks into no-ops.
 */
package com.fennelin.ecom.mads.adapters;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdConfig;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.AdView;
import com.fennelin.ecom.mads.AdViewWrapper;
import com.fennelin.ecom.mads.util.AdStatsReporter;
import com.fennelin.ecom.mads.util.LogUtils;

public class FennelinAdapter extends AdSwitchAdapter implements AdListener{

    private AdView adView;
    private AdViewWrapper  adWrapper;

    public FennelinAdapter(AdSwitchLayout layout, AdRation ration) {
        super(layout, ration);
        LogUtils.d("FennelinAdapter", "Create FennelinAdapter");
    }

	@Override
	public void handle(boolean needCycle) {
         AdSwitchLayout layout = layoutRef.get();
         if (layout != null) {
             Activity activity = layout.activityReference.get();
             // Without a live activity nothing is built, so no callback and no rotation follow.
             if (activity == null) {
                 return;
             }

              adWrapper=new AdViewWrapper(activity, this);
              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdConfig.getAdSize()[0],AdConfig.getAdSize()[1]);
              adWrapper.setTag("fennelin");
              // Unlike BdApiAdapter, the publisher id always comes from the layout and never from
              // the ration.
              adView = new AdView(activity,AdView.AdType.BANNER,layout.getPublisherId());
              adView.setIdeaId(ration.getIdeaId());
              adView.setAdListener(this);
              adView.loadAd();
              adWrapper.addView(adView, params);
              // Rotation is scheduled whether or not the load succeeds, but only when requested
              // and the layout has a window.
              if (needCycle && layout.isHasWindow()) {
                  layout.rotateThreadedDelayed();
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
	        	 // The developer listener is told even for an unexpected Ad type; only the
	        	 // rollover reset is skipped.
	        	 if(!(ad instanceof AdView)){
	        		 LogUtils.i("invalid AdView", "");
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
	        // Detaching keeps later failures from this view from triggering another rollover.
	        ad.setAdListener(null);
	        //报告失败数
			if (ration != null) {
			    AdStatsReporter.reportFailure(ration.getId(),2,ration.getPublisherId());
			    AdStatsReporter.flush();
			}
	        AdSwitchLayout layout = layoutRef.get();
	        if (layout != null) {
	        	 LogUtils.d("FennelinAdapter", "fetch ad error, and invoke rollvoer().");
	        	 // Passes this ration so the layout can move on from the source that failed.
	        	 layout.rollover(ration);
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
	public void onAdDismiss(Ad ad) {}

	@Override
	public void destroy() {
		// Unlike BdApiAdapter's destroy, adWrapper is kept; only the ad view is released.
		destroyed = true;
		 if (adView != null) {
			 // The listener is cleared before stopping so shutdown callbacks do not reach this
			 // adapter.
			 adView.setAdListener(null);
			 adView.webView.stopLoading();
			 adView.destroy();
			 adView = null;
		}
		 LogUtils.d("FennelinAdapter", "FennelinAdapter destoryed");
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
