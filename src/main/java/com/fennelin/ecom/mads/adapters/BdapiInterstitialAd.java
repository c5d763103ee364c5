/*
 * Loads an interstitial ad through a bid request, turns the JSON reply into a list of ad content
 * strings, and shows them in a popup. The constructor builds the request parameters and splits the
 * publisher id into the two ids sent with click reports. loadAd starts a BidRequestTask with the
 * device info and hands itself over as the response handler, so the outcome arrives in
 * processResponse or processError. Both of those clear the loading flag and tell the listener
 * whether an ad arrived. The loading flag and the content list are read and written under one
 * lock, and show only acts once ready is set.
 */
package com.fennelin.ecom.mads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdDialog;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdRequest;
import com.fennelin.ecom.mads.AdResponseHandler;
import com.fennelin.ecom.mads.AdWebView;
import com.fennelin.ecom.mads.FullScreenAdController;
import com.fennelin.ecom.mads.InterstitialPopup;
import com.fennelin.ecom.mads.RandomInterstitialAdBean;
import com.fennelin.ecom.mads.thirdpart.bdapi.BdApiRequest;
import com.fennelin.ecom.mads.thirdpart.bdapi.BdydwmApi;
import com.fennelin.ecom.mads.thirdpart.bdapi.BidRequestTask;
import com.fennelin.ecom.mads.util.AdUtils;
import com.fennelin.ecom.mads.util.ClickReporter;
import com.fennelin.ecom.mads.util.ErrorReporter;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.SdkInitializer;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdapiInterstitialAd implements Ad, AdResponseHandler, AdWebView.AdClickListener {
    public static enum AdSize {
        FULL_SCREEN, SIZE_300x250
    }

    private static final String TAG = "InterstitialAd";

    private Context context;
    private BdApiRequest requestParams;
    private String deviceInfo;// 设备信息
    private BidRequestTask loadTask;
    private AdListener adListener;
    // whether an ad has been loaded
    private volatile boolean ready = false;
    private boolean loading = false;
    private InterstitialPopup dialog;
    private ArrayList<String> adContent;
    /**
     * Parsed from the reply's ctl.carouselInterval and passed to the popup; it stays 0 until a
     * reply carries it and keeps its last value when a later reply omits it.
     */
    private int carouselInterval;// 轮播间隔
    // guards the loading state and the ad content
    private Lock lock = new ReentrantLock();
    // 我们的ID
    private String muid, mmid;
    private AdSize adSize;

    /**
     * When the context is not an Activity this only logs, so requestParams stays null and every
     * later loadAd reports failure at once.
     */
    public BdapiInterstitialAd(Context context, RandomInterstitialAdBean config) {
        SdkInitializer.init();
        if (!(context instanceof Activity)) {
            LogUtils.i(TAG, "AdView was initialized with a Context that wasn't an Activity.");
        } else {
            String publisherId = config.getPublisherId();
            if (!TextUtils.isEmpty(publisherId)) {
                // The id must be two digit groups joined by an underscore: "123_456" gives muid
                // "123" and mmid "456", while "123-456" throws IllegalArgumentException.
                if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
                    LogUtils.i(TAG, "publisherId格式出错，请确认publisherid");
                    throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
                }
                String muids[] = publisherId.split("_");
                ErrorReporter.setPublisherId(publisherId);
                muid = muids[0];
                mmid = muids[1];
            }
            adSize = AdSize.SIZE_300x250;

            // Index 0 is taken as the slot width and index 1 as its height.
            int adSize[] = AdDialog.getAdSizes();
            int adWid = adSize[0];
            int adHgt = adSize[1];
            String dynamicKey = config.getKey();
            String iconUrl = config.getIconUrl();
            // All three values must be non-empty, or no request is built and startLoad fails
            // immediately.
            if (!TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(dynamicKey) && !TextUtils.isEmpty(iconUrl)) {
                requestParams = new BdApiRequest(publisherId, dynamicKey, iconUrl,
                        BdydwmApi.AdSlot.StaticInfo.Type.INTERSTITIAL, adWid, adHgt);
            }
            this.context = context;
            // The shared SDK context is set only if none exists, so the first instance to get here
            // supplies it.
            if (SDKUtils.getContext() == null) {
                SDKUtils.setContext(context);
            }
            deviceInfo = AdUtils.getDeviceInfo(context);
        }
    }

    @Override
    public void stopLoading() {
        // A task exists only after a load has started while online, so call this only after that.
        loadTask.cancel(true);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        startLoad(null);
    }

    /**
     * The AdRequest argument is not used. A second call while a load is in flight returns without
     * any callback, and the flag is cleared again only by processResponse, processError or the
     * missing-params branch.
     */
    protected void startLoad(AdRequest r) {
        if (isLoading()) {
            LogUtils.i(TAG, "loadAd called while the ad is already loading.");
            return;
        }
        setLoading(true);
        if (requestParams != null) {

            if (SDKUtils.isOnline()) {
                LogUtils.i(TAG, "-------- start load bdapi interstitial");
                loadTask = new BidRequestTask(deviceInfo, this);
                loadTask.execute(requestParams);
            } else {
                LogUtils.i(TAG, "No network connection - not requesting ads.");
                // Going through processError clears the loading flag and notifies the listener,
                // the same as a failed request.
                processError("No network connection.", new Exception("No network connection"));
            }

        } else {
            LogUtils.w(TAG, "request params is null");
            // The flag is cleared before the callback, so a listener that calls loadAd again from
            // onFailedToReceiveAd is not turned away as still loading.
            setLoading(false);
            if (adListener != null)
                adListener.onFailedToReceiveAd(this);
        }
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Returns <code>true</code> if this AdRequest is presently listening for an
     * ad.
     */
    protected boolean isLoading() {
        lock.lock();
        try {
            return this.loading;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the loading state.
     */
    protected void setLoading(boolean loading) {
        lock.lock();
        try {
            this.loading = loading;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Activity context may be null
     *
     * @param context
     */
    public void show(Context context) {
        // Nothing happens until a reply has set ready. A null argument falls back to the
        // constructor's context, and whichever context is used must be an Activity because of the
        // cast below.
        if (isReady()) {
            context = (context != null) ? context : this.context;
            // Each call builds a new popup, and isShowing and dismiss then refer only to this
            // newest one.
            dialog = new InterstitialPopup(context, this, getAdContent(), carouselInterval);
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

 

    public void setAdContent(ArrayList<String> adContent) {
        lock.lock();
        try {
            this.adContent = adContent;
        } finally {
            lock.unlock();
        }
    }

    public ArrayList<String> getAdContent() {
        lock.lock();
        try {
            return adContent;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void processResponse(String response) {
        setLoading(false);
        // ready is cleared on every response and set again only when ad content is there to show.
        ready = false;
        if (response != null && response.length() > 0) {
            try {
                JSONObject jobj = new JSONObject(response);
                if (jobj.opt("ctl") != null) {
                    JSONObject ctlObj = jobj.getJSONObject("ctl");
                    if (ctlObj != null) {
                        if (ctlObj.opt("reportbug") != null) {
                            boolean report = ctlObj.getBoolean("reportbug");
                            ErrorReporter.getInstance().setReportBug(report);
                        }
                        if (adSize == AdSize.SIZE_300x250) {
                            if (ctlObj.opt("carouselInterval") != null) {
                                try {
                                    // The value is read as text and trimmed, so " 5 " becomes 5.
                                    // Text that is not a number leaves the earlier interval in
                                    // place.
                                    String carouselInterval = ctlObj.getString("carouselInterval").trim();
                                    this.carouselInterval = Integer.parseInt(carouselInterval);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (adSize == AdSize.FULL_SCREEN) {
                            if (ctlObj.opt("cis") != null) {
                                // A non-numeric value makes getInt throw, which sends the whole
                                // reply to the JSON error path.
                                int closeSeconds = ctlObj.getInt("cis");
                                FullScreenAdController.instance.setDuration(closeSeconds);
                            }
                        }
                    }
                }
                // A reply without an "ad" key throws here and is handled as a JSON format error.
                String adStr = jobj.getString("ad");
                if (!TextUtils.isEmpty(adStr)) {
                    try {
                        // A malformed array is only printed by the inner catch, and the reply is
                        // then judged on whatever content is already stored.
                        JSONArray adObjs = new JSONArray(adStr);
                        if (adObjs != null && adObjs.length() > 0) {
                            ArrayList<String> contents = new ArrayList<String>();
                            int length = adObjs.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject adObj = adObjs.getJSONObject(i);
                                String adContent = adObj.getString("content");
                                // Empty content entries are skipped: three entries with one empty
                                // give a list of two.
                                if (!TextUtils.isEmpty(adContent)) {
                                    contents.add(adContent);
                                }
                            }
                            // The list is replaced only when the array is non-empty, so an empty
                            // array leaves the earlier list, and readiness below is judged on
                            // that.
                            setAdContent(contents);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                ready = getAdContent() != null && getAdContent().size() > 0;
                if (adListener != null && ready)
                    adListener.onReceiveAd(this);
                else if (adListener != null)
                    adListener.onFailedToReceiveAd(this);
            } catch (JSONException e) {

                LogUtils.e(TAG, response, e);

                ErrorReporter.getInstance().reportException(e);

                // This reports the failure to the listener after the exception has been logged and
                // sent to the error reporter.
                processError("[Interstitial] json format error!", e);
            }
        } else {
            // A null or empty reply counts as a plain failure, with no error report.
            if (adListener != null)
                adListener.onFailedToReceiveAd(this);
        }
    }

    @Override
    public void processError(String code, Throwable t) {
        setLoading(false);
        if (adListener != null) {
            adListener.onFailedToReceiveAd(this);
        }

    }

    @Override
    public void onClick(String landingUrl) {
        if (adListener != null) {
            adListener.onClick(this);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(landingUrl);
        sb.append("&view=2").append("&muid=").append(muid).append("&mmid=").append(mmid);
        new ClickReporter().execute(sb.toString());
        LogUtils.d(TAG, "[charge] " + sb.toString());
    }

}
