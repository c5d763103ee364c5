/*
 * A banner view that fetches one ad as JSON through a BidRequestTask, shows the ad's HTML content
 * in an embedded web view, and reloads itself on a timer. loadAd starts the task with this view as
 * the response handler, and the result comes back through processResponse or processError. Both
 * clear the loading flag, notify the listener and schedule the next reload. The HTML reaches the
 * web view through a Handler message, and the visibility and window callbacks pause and resume the
 * reload timer using the paused, responded and refreshEnabled flags. destroy stops the timer and
 * drops the web view, handler and runnable, after which loadAdRequest returns at once.
 */
package com.fennelin.ecom.mads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.Ad;
import com.fennelin.ecom.mads.AdConfig;
import com.fennelin.ecom.mads.AdListener;
import com.fennelin.ecom.mads.AdLoader;
import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdRequest;
import com.fennelin.ecom.mads.AdResponseHandler;
import com.fennelin.ecom.mads.AdWebView;
import com.fennelin.ecom.mads.thirdpart.bdapi.BdApiRequest;
import com.fennelin.ecom.mads.thirdpart.bdapi.BdydwmApi;
import com.fennelin.ecom.mads.thirdpart.bdapi.BidRequestTask;
import com.fennelin.ecom.mads.util.AdUtils;
import com.fennelin.ecom.mads.util.ClickReporter;
import com.fennelin.ecom.mads.util.ErrorReporter;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class BdApiAdView extends RelativeLayout implements Ad, AdResponseHandler, AdWebView.AdClickListener {

	private AdListener adListener;
	/**
	 * Null when the ration lacks a publisher id, key or secret key; loadAdRequest then reports
	 * failure and hides the view without sending any request.
	 */
	private BdApiRequest requestParams; // 用户拼接生成URL请求参数
	private BidRequestTask requestTask;
	public AdWebView webView; // 响应HTML页面，用于展现广告
	private String userAgent;// 请求服务器的客户端标识
	/**
	 * Set only when the ration's publisher id splits on "_" into two or more parts, e.g. "123_456"
	 * gives publisherId "123" and slotId "456"; otherwise both stay null. They are used only in
	 * click charging URLs.
	 */
	private String publisherId, slotId;
	private AdRequest adRequest;

	/**
	 * Overwritten by the "ris" value, given in seconds, in each response's ctl block.
	 */
	private volatile int refreshIntervalMs = 30000; // 广告重新刷新时间
	private volatile boolean refreshEnabled = true; // 是否允许广告重新刷新

	private volatile boolean paused = false;
	private volatile boolean ready = false;
	/**
	 * Until this is true, onVisibilityChanged ignores visibility changes of ancestor views.
	 */
	private volatile boolean responded = false; // 用于判断是否自动刷新
	private volatile boolean destroyed = false;
	private AdLoader refreshRunnable; //刷新广告
	/**
	 * Created by a field initializer during construction, so it binds to the looper of the thread
	 * that builds the view; HTML loading and reload posts run on that thread even if a response
	 * arrives on another.
	 */
	private MessageHandler handler = new MessageHandler();//消息传递
	private Lock loadingLock = new ReentrantLock();//线程同步锁
	private volatile boolean loading = false;// 是否正在加载广告

    public BdApiAdView(Context context, AdRation ration) {
        this(context, ration, null);
    }

    public BdApiAdView(Context context, AdRation ration, AttributeSet attrs) {
        this(context, ration, attrs, 0);
    }
    /**
     * For a non-Activity context everything after the check is skipped, leaving webView,
     * refreshRunnable and requestParams null; a later loadAd then only reports failure, and
     * scheduleRefresh does nothing.
     */
    public BdApiAdView(Context context,AdRation ration, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	if(context instanceof Activity == false){
			LogUtils.i("BdApiAdView", "BdAdView was initialized with a Context that wasn't an Activity.");
			return;
		}
    	// Only the first view built sets the shared SDK context; later views leave it as it is.
    	if(SDKUtils.getContext()== null){
    		SDKUtils.setContext(context);
    	}
    	setGravity(Gravity.CENTER);//居中

    	String separator = "_";
		final int ad_width = AdConfig.getAdSize()[0];
		final int ad_height = AdConfig.getAdSize()[1];

		String _publisherId = ration.getPublisherId();
		if(!TextUtils.isEmpty(_publisherId)){
			String[] pubTemp = _publisherId.split(separator);
			if (pubTemp.length > 1) {
				this.publisherId = pubTemp[0];
				this.slotId = pubTemp[1];
			}
		}
		String ration_key = ration.getKey();
		String ration_secret_key = ration.getSecretKey();
		// The request is built from the whole publisher id, not from the split publisherId and
		// slotId parts.
		if (!TextUtils.isEmpty(_publisherId) && !TextUtils.isEmpty(ration_key) && !TextUtils.isEmpty(ration_secret_key)) {
			requestParams = new BdApiRequest(_publisherId, ration_key, ration_secret_key, BdydwmApi.AdSlot.StaticInfo.Type.BANNER, ad_width, ad_height);
        }
		//用于显示第三方广告
		webView = new AdWebView(context);
		webView.setId(4096);
		webView.setAdClickListener(this);
        // Takes the full width of this layout but only the configured ad height.
        RelativeLayout.LayoutParams wrapContent = new LayoutParams(LayoutParams.MATCH_PARENT, ad_height);
        addView(webView, wrapContent);
        userAgent = AdUtils.getUserAgent(context);
        // Posted by scheduleRefresh as the periodic reload task.
        refreshRunnable = new AdLoader(this);
    }

    private boolean isPaused() {
        return paused;
    }

    private void setPause(boolean _paused) {
        paused = _paused;
    }

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	// 发送请求
	public void loadAd() {
		loadAdRequest(adRequest);
    }
	/**
	 * Returns with no callback when the view is destroyed, has no context or is already loading;
	 * only the missing-parameters path and the offline path tell the listener. The offline path
	 * goes through processError, so a reload is still scheduled, while the missing-parameters path
	 * schedules none.
	 */
	protected void loadAdRequest(AdRequest adRequest) {
		if (destroyed) {
			LogUtils.i("BdApiAdView", "BdAdView is destroyed.");
			return;
		}
		if (getContext() == null) {
			return;
		}
		
		if(this.isLoading()){
			LogUtils.i("BdApiAdView", "loadAd called while the ad is already loading.");
			return;
		}
		if (requestParams == null) {
			LogUtils.i("BdApiAdView", "---------mRequestParams is null");
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this);
			}
			setVisibility(View.GONE);
			return;
		}
		if (SDKUtils.isOnline()) {//此处判断是否有可用的网络
			// Set before the task starts so that another loadAd while waiting returns early;
			// processResponse or processError clears it.
			setLoading(true);
			LogUtils.i("BdApiAdView", "---------start load bdapi banner.");
			requestTask=new BidRequestTask(userAgent,this);
			requestTask.execute(requestParams);
		} else {
			LogUtils.i("BdApiAdView", "No network connection - not requesting ads.");
			setVisibility(View.GONE);
			processError("No network connection.", new Exception("No network connection"));
		}
    }
	@Override
	public void stopLoading() {
		if(requestTask!=null){
			requestTask.cancel(true);
		}
	}

	@Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
	@Override
	public AdListener getAdListener() {
		return this.adListener;
	}

	//设置是否允许广告自动更换展现
	public void setRefreshable(boolean b) {
		refreshEnabled = b;
	}
	// 判断广告是否正在加载（发送请求已经等待响应）
	protected boolean isLoading() {
		loadingLock.lock();
		try {
			return loading;
		} finally {
			loadingLock.unlock();
		}
	}
	// 设置广告是否加载
	protected void setLoading(boolean _loading) {
		loadingLock.lock();
		try {
			loading = _loading;
		} finally {
			loadingLock.unlock();
		}
	}
	/**
	 * handler is null after destroy, so the HTML is then dropped; the message carries this view
	 * and the HTML in a one-element array, read back as getData()[0].
	 */
	private void sendHtml(String html) {
		if (handler == null) {
			LogUtils.i("BdApiAdView", "handler is null.");
			return;
		}
		Message msg = handler.obtainMessage(MessageHandler.HANDLE_SET_HTML, new HtmlMessage<String>(this, new String[]{html}));
		msg.sendToTarget();
	}
	 // 添加到SDK容器中，需要处理的事件就是onVisibility
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (responded && refreshEnabled) {
            if (this != changedView) {
            	if (visibility == VISIBLE) {
                    if (this.isPaused() && isShown()) {
                    	LogUtils.d("BdApiAdView", "[Parent UI onVisibilityChanged -VISIBLE] Start auto reload ad.");
                        this.setPause(false);
                        scheduleRefresh();
                    }
                } else {
                    if (!isPaused()) {
                    	LogUtils.d("BdApiAdView", "[Parent UI onVisibilityChanged -INVISIBLE] Stop auto reload ad.");
                        cancelRefresh();
                    }
                }
            }

        }
    }

    /**
     * The timer stays paused after a detach until a visibility callback finds the view paused and
     * shown again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isPaused()) {
        	LogUtils.d("BdApiAdView", "[onDetachedFromWindow] Stop auto reload ad.");
            cancelRefresh();
        }
    }

    /**
     * Unlike onVisibilityChanged, this does not wait for the first response before pausing or
     * resuming.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (refreshEnabled) {
            if (visibility == VISIBLE) {
                if (this.isPaused() && isShown()) {
                	LogUtils.d("BdApiAdView", "[onWindowVisibilityChanged -VISIBLE] Start auto reload ad.");
                    setPause(false);
                    scheduleRefresh();
                }
            } else {
            	//Status = GONE and INVISIBLE
                if (!isPaused()) {
                	LogUtils.d("BdApiAdView", "[onWindowVisibilityChanged -GONE -INVISIBLE] Stop auto reload ad.");
                    cancelRefresh();
                }
            }
        }
    }
    
	// 使用响应回来的html加载webView
	@Override
	public void processResponse(String html) {
		setLoading(false);//将loading值设置为false
		// Set on any response, including an empty one.
		ready = true;//表示已加载广告
		if (html != null && html.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(html);
				// A missing "ad", "ctl" or "content" key throws JSONException, which the catch
				// reports and routes to processError.
				JSONObject ad = (JSONObject) jsonObject.get("ad");
				// 应用配置参数
				JSONObject ctl = (JSONObject) jsonObject.get("ctl");
				//此处content为广告展现的html代码
				String content = ad.getString("content");
				// The listener hears of receipt before content is checked, so an empty content
				// string still counts as received but hides the view.
				if (adListener != null) {
					adListener.onReceiveAd(this);
				}
				if (content == null || "".equals(content)) {
					setVisibility(View.GONE);
	    		} else {
					LogUtils.i("BdApiAdView", "Ad found and loading... [" + this.getId()+ "]");
					sendHtml(content);//通过handler发送消息，加载html
					int visibility = getVisibility();
	        		// A view hidden by an earlier failure is cleared and made visible again for
	        		// the new ad.
	        		if (visibility == GONE || visibility == INVISIBLE) {
	        			if (webView != null) {
							webView.clearView();
						}
	        			setVisibility(View.VISIBLE);
	        		}
	    			
	    		}
				// Applied before the scheduleRefresh call below, so the new ris and refresh values
				// govern this reload.
				applyConfig(ctl);

			} catch (JSONException e) {
				ErrorReporter.getInstance().report(e);
				setVisibility(View.GONE);
				LogUtils.e("BdApiAdView", html, e);
				processError("[Banner] json format error!", e);
				// The return skips scheduleRefresh here because processError has already scheduled
				// it.
				return;
			}

		} else {
			// 如果没有从服务器取回广告，则广告栏隐藏，并调用onFailedToRecieveAd这个事件
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this);
			}
			setVisibility(View.GONE);
			
		}
		scheduleRefresh();
		responded = true;
	}
	// 广告重新刷新时间
	private void scheduleRefresh() {
		// Schedules only when reloading is allowed, the timer is not paused, the view is not
		// destroyed (runnable and handler still set) and the parent is shown. removeCallbacks
		// first keeps at most one reload pending. With ris 45 the next reload is posted 45000 ms
		// later.
		if (refreshEnabled && !isPaused() && refreshRunnable != null && handler != null&& getParent() instanceof View && ((View) getParent()).isShown()) {
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, refreshIntervalMs);
			LogUtils.d("BdApiAdView", "Ad reload period interval is "+ refreshIntervalMs + " Milli.");
		}
	}
	 // 不允许广告刷新时调用
    private void cancelRefresh() {
        // Marks the view paused so the visibility callbacks know to resume it; when reloading is
        // disabled it does nothing and leaves paused unchanged.
        if (refreshEnabled && refreshRunnable != null && handler != null) {
            this.setPause(true);
            handler.removeCallbacks(refreshRunnable);
        }
    }
	@Override
	public void processError(String errorStr, Throwable e) {
		// The shared path for offline, JSON and task failures: clear loading, notify, hide, and
		// retry after the normal interval.
		setLoading(false);
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this);
		}
		setVisibility(View.GONE);
		scheduleRefresh();// 重新刷新
		responded = true;
	}
	@Override
	public void onClick(String linkUrl) {
		if(adListener !=null){
			adListener.onClick(this);
		}
		
		// Appends view, muid and mmid to the clicked link, e.g. "&view=2&muid=123&mmid=456";
		// string concatenation writes a null publisherId or slotId as "null".
		StringBuilder chargeUrl = new StringBuilder();
		chargeUrl.append(linkUrl) 
			.append("&view=2")
			.append("&muid=")
			.append(publisherId)
			.append("&mmid=")
			.append(slotId);
		new ClickReporter().execute(chargeUrl.toString());//计费
		LogUtils.d("BdApiAdView", "[charge] " + chargeUrl.toString());
	}
	// 解析ctl下的参数，控制广告操作
	private void applyConfig(JSONObject ctl) {
		try {
			// Converts seconds to milliseconds, so 30 becomes 30000; a missing ris throws and
			// leaves refresh and reportbug unread.
			refreshIntervalMs = ctl.getInt("ris") * 1000;
			// opt returns null only for an absent key, so a present key must hold a boolean or
			// getBoolean throws.
			if (ctl.opt("refresh") != null) {
				refreshEnabled = ctl.getBoolean("refresh");
			}
			if (ctl.opt("reportbug") != null) {
				ErrorReporter.getInstance().setReportBug(ctl.getBoolean("reportbug"));
			}
		} catch (JSONException e) {
			ErrorReporter.getInstance().report(e);
			LogUtils.e("BdApiAdView", ctl.toString(), e);
		}
	}
	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(refreshRunnable);
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		// With handler and refreshRunnable null, sendHtml and scheduleRefresh become no-ops.
		handler = null;
		refreshRunnable = null;
	}
	
	/**
	 * Holds the view strongly while the message waits in the queue.
	 */
	private static class HtmlMessage<Data> {
		final BdApiAdView view;
		final Data[] data;
		HtmlMessage(BdApiAdView view, Data... data) {
			this.view = view;
			this.data = data;
		}
		public BdApiAdView getView() {
			return view;
		}
		public Data[] getData() {
			return data;
		}
		
	}
	
	/**
     * 设置handler消息处理机制
     */
	private static class MessageHandler extends Handler {
		final static int HANDLE_SET_HTML = 1;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_SET_HTML:
				HtmlMessage<String> htmlMessage = (HtmlMessage<String>) msg.obj;
				// webView is null after destroy, so a message still queued at that point is
				// dropped.
				if (htmlMessage.getView().webView != null) {
					htmlMessage.getView() .webView.setAdListener(htmlMessage.getView().adListener);
					htmlMessage.getView().webView.loadDataWithBaseURL(null, htmlMessage.getData()[0], "text/html", "UTF-8", null);
				}
				break;
			default:
				break;
			}
		}
	}

}
