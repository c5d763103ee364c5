/*
 * Interstitial adapter that creates a BdapiInterstitialAd on loadAd and forwards each of its
 * listener events to the inherited switchListener. Shows, failures and clicks are also reported
 * with the config's id, the number 6 and the publisher id. showAd displays the ad only once it
 * reports ready, and destroy, dismiss and isShowing act on the ad only after loadAd has created
 * it.
 */
package com.fennelin.ecom.mads.adapters;

import android.content.Context;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.RandomInterstitialAdBean;
import com.fennelin.ecom.mads.util.AdStatsReporter;

public class BdApiInterstitialAdapter extends InterstitialAdAdapter{
    BdapiInterstitialAd interstitialAd;
    private Context context;
    private RandomInterstitialAdBean adConfig;

    public BdApiInterstitialAdapter(Context context,RandomInterstitialAdBean ad) {
        this.context = context;
        this.adConfig = ad;
    }

    @Override
    public void loadAd() {
        // Each call builds a fresh ad object, and the listener is attached before loading starts.
        interstitialAd = new BdapiInterstitialAd(context, adConfig);
        interstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onShowAd() {
				if (adConfig != null) {
					AdStatsReporter.reportShow(adConfig.getId(), 6,adConfig.getPublisherId());
					AdStatsReporter.flush();
				}
				if(switchListener!=null){
					switchListener.onShowAd();
				}
			}
			
			@Override
			public void onReceiveAd(Ad ad) {
				if(switchListener!=null){
					switchListener.onReceiveAd();
					
				}
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				if (adConfig != null) {
					AdStatsReporter.reportFailure(adConfig.getId(), 6,adConfig.getPublisherId());
					 AdStatsReporter.flush();
				}
				if(switchListener!=null){
					switchListener.onFailedToReceiveAd();
				}
			}
			
			@Override
			public void onClick(Ad ad) {
				
				if (adConfig != null) {
					AdStatsReporter.reportClick(adConfig.getId(), 6,adConfig.getPublisherId());
					AdStatsReporter.flush();
				}
				if(switchListener!=null){
					switchListener.onClick();
				}
			}
			
			@Override
			public void onAdDismiss(Ad ad) {
				if(switchListener!=null){
					switchListener.onAdDismiss();
				}
			}
		});
        interstitialAd.loadAd();
    }

    @Override
    public void showAd(Context context) {
        // Does nothing before loadAd or until the ad is ready, and the caller is not told.
        if (interstitialAd != null&&interstitialAd.isReady()) {
            interstitialAd.show(context);
        }
    }

	@Override
	public void destroy() {
		if (interstitialAd != null) {
			// Dismiss is called even when nothing is showing; the listener is cleared afterwards.
			interstitialAd.dismiss();
			interstitialAd.setAdListener(null);
		}
	}

	@Override
	public boolean isShowing() {
		if(interstitialAd!=null&&interstitialAd.isShowing()){
			return interstitialAd.isShowing();
		}
		return false;
	}

	@Override
	public boolean dismiss() {
		// Falls back to the base class result when no ad is showing here.
		if(interstitialAd!=null&&interstitialAd.isShowing()){
			interstitialAd.dismiss();
			return true;
		}
		return super.dismiss();
	}
}
