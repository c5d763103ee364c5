/*
 * Wraps an InterstitialAd built from the configuration's key and ad id, and passes its events on
 * to the switch listener set on the base class. Load failures, clicks and shows are also reported
 * to AdStatsReporter with code 6, the config id and the publisher id, and each report is flushed
 * at once.
 */
package com.fennelin.ecom.mads.adapters;

import android.content.Context;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.InterstitialAd;
import com.fennelin.ecom.mads.RandomInterstitialAdBean;
import com.fennelin.ecom.mads.util.AdStatsReporter;

public class FennelinInterstitialAdapter extends InterstitialAdAdapter {

    /**
     * Replaced on every loadAd call, so showAd, isShowing and dismiss act on the most recent ad.
     */
    InterstitialAd interstitialAd;
    private RandomInterstitialAdBean adConfig;
    private Context context;

    public FennelinInterstitialAdapter(Context context, RandomInterstitialAdBean ad) {
        this.context = context;
        this.adConfig = ad;
    }

    @Override
    public void loadAd() {
        interstitialAd = new InterstitialAd(context, InterstitialAd.AdSize.SIZE_300x250, adConfig.getKey());
        interstitialAd.setIdeaId(adConfig.getAdId());
        interstitialAd.loadAd();

        // Each callback below checks for a null switch listener, so the adapter works even if none
        // was set.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (switchListener != null)
                    switchListener.onReceiveAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (adConfig != null) {

                    AdStatsReporter.reportFailed(adConfig.getId(), 6, adConfig.getPublisherId());
                    AdStatsReporter.flush();
                }

                if (switchListener != null)
                    switchListener.onFailedToReceiveAd();
            }

            @Override
            public void onClick(Ad ad) {

                if (adConfig != null) {

                    AdStatsReporter.reportClick(adConfig.getId(), 6, adConfig.getPublisherId());
                    AdStatsReporter.flush();
                }
                if (switchListener != null)
                    switchListener.onClick();
            }

            @Override
            public void onAdDismiss(Ad ad) {
                if (switchListener != null)
                    switchListener.onAdDismiss();
            }

            @Override
            public void onShowAd() {
                if (adConfig != null) {

                    AdStatsReporter.reportShow(adConfig.getId(), 6, adConfig.getPublisherId());
                    AdStatsReporter.flush();
                }
                if (switchListener != null)
                    switchListener.onShowAd();
            }
        });
    }

    /**
     * Does nothing before loadAd has run or while the ad is not ready yet.
     */
    @Override
    public void showAd(Context context) {
        if (interstitialAd != null && interstitialAd.isReady())
            interstitialAd.show(context);
    }

    @Override
    public void destroy() {
		
    }

    @Override
    public boolean isShowing() {
        return interstitialAd != null ? interstitialAd.isShowing() : false;
    }

    /**
     * Returns true only when a showing ad was actually dismissed.
     */
    @Override
    public boolean dismiss() {
        if (interstitialAd != null && interstitialAd.isShowing()) {
            interstitialAd.dismiss();
            return true;
        } else
            return false;
    }

}
