package com.fennelin.ecom.mads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.fennelin.ecom.mads.download.AdTracker;
import com.fennelin.ecom.mads.intercept.ClickRouter;
import com.fennelin.ecom.mads.util.AdUtils;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.SdkInitializer;
import com.fennelin.ecom.mads.util.ErrorReporter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request is in flight at a time. requestParams is shared by load, exposure and click reports,
 * and "url" and "ideaid" are added or removed per call.
 */
public class OriginalAd {
	private static final String TAG = "OriginalAd";
	
	/**
	 * Soft references, so holding this object does not by itself keep the activity or view alive.
	 */
	private SoftReference<Activity> activityRef;
	
	private SoftReference<View> exposedView;
	
	private Context mContext;

	private volatile boolean loading;

	private OriginalAdListener listener;

	private Map<String, String> requestParams;

	private OriginalAdData adData;

	private String slotId;
	
	private String publisherId;
	
	private String userAgent;

	public OriginalAd(Activity activity, final String publisherId,
			final String slotId, OriginalAdListener listener) {
		// Null or empty publisherId is rejected. Otherwise it must be digits_digits, e.g.
		// "123_45". slotId only has to be non-empty.
		if (TextUtils.isEmpty(publisherId)) {
			LogUtils.i(TAG, "请传入publisherId");
			throw new IllegalArgumentException("请传入publisherId");
		} else if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
			LogUtils.i(TAG, "publisherId格式出错，请确认publisherid");
			throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
		}

		if (TextUtils.isEmpty(slotId)) {
			LogUtils.i(TAG, "请传入广告位id slotId ");
			throw new IllegalArgumentException("请传入广告位id slotId");
		}
		// A null activity throws here, after the argument checks.
		AdConfig.appContext = activity.getApplicationContext();
		this.mContext = activity.getApplicationContext();
		this.userAgent = AdUtils.getUserAgent(mContext);
		this.activityRef = new SoftReference<Activity>(activity);
		SDKUtils.setContext(activity);
		SdkInitializer.init();
		ErrorReporter.setPublisherId(publisherId);
		this.publisherId = publisherId;
		this.slotId = slotId;
		this.listener = listener;

		buildParams();

	}

	private void buildParams() {
		requestParams = new HashMap<String, String>();
		requestParams.put("mid", AdUtils.getDeviceId(mContext));
		requestParams.put("mac", AdUtils.getMacAddress(mContext));
		requestParams.put("publisher", publisherId);
		requestParams.put("slotid", slotId);
		requestParams.put("ver", "2.3.2");
		requestParams.put("sdk", "essdk");
		// Generated once per instance, so every request and report from this object shares the
		// same sid.
		requestParams.put("sid", UUID.randomUUID().toString());
		requestParams.put("u_ds", "" + AdUtils.getDensity(mContext));
		requestParams.put("u_w", "" + AdUtils.getScreenWidth(mContext));
		requestParams.put("u_h", "" + AdUtils.getScreenHeight(mContext));
		requestParams.put("nett", "" + AdUtils.getNetworkType(mContext));
		requestParams.put("an", AdUtils.getAppName(mContext));
        requestParams.put("av", AdUtils.getAppVersion(mContext));
        requestParams.put("ct", "1");
		requestParams.put("sim", AdUtils.getSimInfo(mContext));
		requestParams.put("dl", "" + SDKUtils.getBatteryLevel());
		requestParams.put("cngo", "" + SDKUtils.getNetProvider());
	}

	public void loadAd() {
		requestAd();
	}
	
	/**
	 * 广告曝光上报api
	 * @param view 广告的容器，通常是展示广告的view或者它的直接上层parent
	 */
	public void exposeAd(View view) {
		// Reported only when the view is attached and an ad is loaded. Otherwise the stored view
		// is dropped, which also stops clickAd from reporting.
		if (view != null && view.getParent() != null && adData != null) {
			exposedView = new SoftReference<View>(view);
			// "url" is stripped so the exposure report carries no click target. requestAd removes
			// "ideaid", so each new ad puts its own id.
			if (requestParams.containsKey("url")) {
				requestParams.remove("url");
			}
			if (!requestParams.containsKey("ideaid")) {
				requestParams.put("ideaid", adData.id);
			}
			new NetWorkAccess("https://adm.adsdk.example/badstat", userAgent, null)
					.execute(requestParams);
		} else {
			clearExposedView();
		}
	}
	
	/**
	 * 广告点击上报api
	 * @param adData 点击的广告
	 */
	public void clickAd(OriginalAdData adData) {
		// Identity check: only the currently loaded data object counts. Data from an earlier load
		// is ignored.
		if (adData == this.adData && exposedView != null) {
			View view = exposedView.get();
			if (view != null) {
				Rect rect = new Rect();
				// A click counts only if the exposed view is shown and its visible rect overlaps
				// the screen.
				if (view.isShown()) {
					view.getGlobalVisibleRect(rect);
					Rect screenRect = new Rect(0, 0, AdUtils.getScreenWidth(mContext), AdUtils.getScreenHeight(mContext));
					if (!screenRect.intersect(rect)) {
						return;
					}
				} else {
					return;
				}
				if (!requestParams.containsKey("url")) {
					requestParams.put("url", this.adData.noticeUrl);
				}
				if (!requestParams.containsKey("ideaid")) {
					requestParams.put("ideaid", this.adData.id);
				}
				new NetWorkAccess("https://adm.adsdk.example/badstat", userAgent, null)
						.execute(requestParams);

				handleClick(adData);
			}
		}
	}

	private void clearExposedView() {
		if (exposedView != null) {
			exposedView.clear();
			exposedView = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void handleClick(OriginalAdData adData) {
		if (activityRef != null) {
			final Activity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// isDestroyed exists only from API 17, hence the version check.
				if (AdUtils.isJellyBeanMr1OrLater() && activity.isDestroyed()){
					return;
				}
				String clickUrl = adData.clickUrl;
				Uri uri = Uri.parse(clickUrl);
				if (adData.isApp()) {
					String idea = uri.getQueryParameter(adData.id);
					AdTracker.record(uri.getQueryParameter("mmid"), uri.getQueryParameter("muid"));
					if (!TextUtils.isEmpty(idea) || !TextUtils.isEmpty(adData.packageName)) {
						// The length is taken before appending, e.g. a 40-character click URL
						// yields fennelin_length=40.
						int urlLength = clickUrl.length();
						clickUrl = new StringBuffer(clickUrl).append("?").append("&").append("fennelin_adId").append("=")
								.append(idea == null ? "" : idea).append("&").append("fennelin_pkNname").append("=")
								.append(adData.packageName == null ? "" : adData.packageName).append("&")
								.append("fennelin_length").append("=").append(urlLength).toString();
					}
				}
				uri = Uri.parse(clickUrl);
				ClickRouter.create(adData.operation, adData.browserType).open(
						activity, uri, null);
			}
		}
	}

	private void requestAd() {
		// Calls while a request is pending are ignored, with no callback. Both response paths
		// reset the flag.
		if (!loading) {
			loading = true;
			// Report-only fields are removed so the ad request does not carry the previous ad's
			// values.
			if (requestParams.containsKey("url")) {
				requestParams.remove("url");
			}
			if (requestParams.containsKey("ideaid")) {
				requestParams.remove("ideaid");
			}
			new NetWorkAccess("https://adm.adsdk.example/bad", userAgent, new AdResponseHandler() {

				@Override
				public void processResponse(String response) {
					if (LogUtils.isDebug() && !(response == null)) {
						LogUtils.d(TAG, "response = " + response);
					}
					loading = false;
					if (TextUtils.isEmpty(response)) {
						if (listener != null) {
							listener.loadFail("没有广告");
						}
						return;
					}
					try {
						// adData is replaced even with no listener. The exposed view is cleared
						// only when a listener exists.
						adData = parseAdData(response);

						if (listener != null) {
							clearExposedView();
							listener.loadSuccess(adData);
						}
					} catch (JSONException e) {
						if (LogUtils.isDebug()) {
							LogUtils.e(TAG, "解析广告数据出错", e);
						}
						if (listener != null) {
							listener.loadFail(" 解析广告数据出错 ");
						}
					}
				}

				@Override
				public void processError(String errorStr, Throwable e) {
					loading = false;
					if (listener != null) {
						listener.loadFail("获取广告资源失败");
					}
				}
			}).execute(requestParams);
		}
	}

	/**
	 * Missing keys keep the defaults: null strings, and 0 for op and browser, so an ad with no
	 * "op" is not an app ad. Values that cannot be read as the expected type throw and end in
	 * loadFail.
	 */
	private OriginalAdData parseAdData(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		OriginalAdData result = new OriginalAdData();
		if (json.has("ideaid")) {
			result.id = json.getString("ideaid");
		}
		if (json.has("op")) {
			result.operation = json.getInt("op");
		}
		if (json.has("title")) {
			result.title = json.getString("title");
		}
		if (json.has("pn")) {
			result.packageName = json.getString("pn");
		}
		if (json.has("av")) {
			result.version = json.getString("av");
		}
		if (json.has("desc")) {
			result.desc = json.getString("desc");
		}
		if (json.has("clickUrl")) {
			result.clickUrl = json.getString("clickUrl");
		}
		if (json.has("iconUrl")) {
			result.iconUrl = json.getString("iconUrl");
		}
		if (json.has("imageUrl")) {
			result.imageUrl = json.getString("imageUrl");
		}
		if (json.has("browser")) {
			result.browserType = json.getInt("browser");
		}
		if (json.has("noticeUrl")) {
			result.noticeUrl = json.getString("noticeUrl");
		}
		return result;
	}
	
	public static class OriginalAdData {
		private String id;
		private int operation;
		private String title;
		private String desc;
		private String iconUrl;
		private String imageUrl;
		private String clickUrl;
		private String noticeUrl;
		private String version;
		private int browserType;
		private String packageName;
		
		public String getTitle() {
			return title;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public String getIconUrl() {
			return iconUrl;
		}
		
		public String getImageUrl() {
			return imageUrl;
		}
		
		/**
		 * Operation 2 marks an app ad. handleClick then adds tracking parameters to its click URL.
		 */
		public boolean isApp() {
			return operation == 2;
		}
	}
}
