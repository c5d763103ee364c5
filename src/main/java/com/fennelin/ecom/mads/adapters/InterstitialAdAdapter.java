package com.fennelin.ecom.mads.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.fennelin.ecom.mads.InterstitialAdSwitchListener;
import com.fennelin.ecom.mads.RandomInterstitialAdBean;
import com.fennelin.ecom.mads.util.LogUtils;

import java.lang.reflect.Constructor;

/**
 * Adapter class for ad networks. Responsible for loading and showing an
 * interstitial ad. Listeners for ad network events should be set to trigger the
 * referenced listeners when relevant.
 */
public abstract class InterstitialAdAdapter {
    protected InterstitialAdSwitchListener switchListener;
    /**
     * Returns an adapter from a RandomAd configuration.
     *
     * @param context     Context from which to load resources.
     * @param publisherId Publisher id used when the configuration has none.
     * @param randomAd    Configuration object for this adapter.
     * @return Adapter that can load and show the ad referenced by the
     * configuration object, or null if the adapter is unknown.
     */
    public static InterstitialAdAdapter getAdapter(Context context, String publisherId,
                                                   RandomInterstitialAdBean randomAd) throws Throwable {
        // The caller's publisher id fills in only when the configuration has none, so a per-ad
        // publisher id always wins.
        if(TextUtils.isEmpty(randomAd.getPublisherId()))
        randomAd.setPublisherId(publisherId);
        String className;
        // Maps the server's numeric ad id to an adapter class name; any id not listed here yields
        // null via logUnsupported.
        switch (randomAd.getId()) {
            case 1:
                className = "com.fennelin.ecom.mads.adapters.FennelinInterstitialAdapter";
                break;
            case 2:
                className = "com.fennelin.ecom.mads.adapters.BaiduInterstitialAdapter";
                break;
            case 8:
                className = "com.fennelin.ecom.mads.adapters.LeDianInterstitialAdAdapter";
                break;
            case 9:
                className = "com.fennelin.ecom.mads.adapters.BdApiInterstitialAdapter";
                break;
            case 11:
                className = "com.fennelin.ecom.mads.adapters.DomobInterstitialAdapter";
                break;
            case 12:
                className = "com.fennelin.ecom.mads.adapters.MogoInsterstitialAdatper";
                break;
            case 13:
                className = "com.fennelin.ecom.mads.adapters.YouMiInsterstitialAdapter";
                break;
            case 4:
                className = "com.fennelin.ecom.mads.adapters.GDTInterstitialAdapter";
                break;
            case 10:
                className = "com.fennelin.ecom.mads.adapters.MvadInterstitialAdapter";
                break;
            default:
                return logUnsupported(randomAd);
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                // Classes are looked up by name so that an adapter whose class is absent from the
                // build fails at runtime with a logged null instead of breaking compilation.
                @SuppressWarnings("unchecked")
                Class<? extends InterstitialAdAdapter> clazz = (Class<? extends InterstitialAdAdapter>) Class
                        .forName(className);

                if (clazz != null) {
                    // Every adapter must declare a public (Context, RandomInterstitialAdBean)
                    // constructor; getConstructor finds only public ones, and a missing one throws
                    // and ends in null.
                    Constructor<? extends InterstitialAdAdapter> constructor = clazz.getConstructor(new Class<?>[]{
                            Context.class, RandomInterstitialAdBean.class});
                    if (constructor != null) {
                        return constructor.newInstance(context, randomAd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return logUnsupported(randomAd);
    }

    /**
     * The listener may stay null; adapters check it before each callback.
     */
    public void setRandomInterstitialAdListener(InterstitialAdSwitchListener randomInterstitialAdListener) {
        this.switchListener = randomInterstitialAdListener;
    }

    /**
     * Tells the ad adapter to load an ad.
     */
    public abstract void loadAd();

    /**
     * Shows the loaded ad in the given context.
     */
    public abstract void showAd(Context context);

    public abstract void destroy();

    /**
     * Default for adapters that cannot report visibility: never showing.
     */
    public boolean isShowing() {
        return false;
    }

    /**
     * Default for adapters that cannot dismiss: reports that nothing was dismissed.
     */
    public boolean dismiss() {
        return false;
    }

    /**
     * Logs that the ad id is unsupported and no adapter was created.
     *
     * @param randomAd Ad configuration from the ad server.
     * @return Null.
     */
    private static InterstitialAdAdapter logUnsupported(RandomInterstitialAdBean randomAd) {
        LogUtils.w("InterstitialAdAdapter", "Unsupported RandomAd id: " + randomAd.getId());
        return null;
    }
}
