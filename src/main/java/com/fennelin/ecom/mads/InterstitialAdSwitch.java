package com.fennelin.ecom.mads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fennelin.ecom.mads.adapters.InterstitialAdAdapter;
import com.fennelin.ecom.mads.util.AdStatsReporter;
import com.fennelin.ecom.mads.util.AdUtils;
import com.fennelin.ecom.mads.util.ErrorReporter;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;
import com.fennelin.ecom.mads.util.ScanAppUtil;
import com.fennelin.ecom.mads.util.SdkInitializer;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  插屏广告开关
 *
 */

public class InterstitialAdSwitch {
	
	/**
	 * Holds one adapter at a time. Loading runs on a shared single-thread scheduler, while adapter
	 * loads and failure callbacks go to the main-thread handler.
	 */
	private Context context;
	
	/**
	 * Integer.MAX_VALUE means no orientation is saved. Restoring does nothing until a lock has
	 * saved one.
	 */
	private int savedOrientation = Integer.MAX_VALUE;
	
	private InterstitialAd.AdSize adSize;
	
	private InterstitialAdSwitchListener listener;
	
	private InterstitialAdAdapter adapter;
	
	/**
	 * One thread is shared by all instances, so session setup and loads run one after another.
	 * Rejected tasks are only logged and never run.
	 */
	private static final ScheduledExecutorService scheduler = 
		      new ScheduledThreadPoolExecutor(1, new RejectedExecutionHandler() {
		        @Override
		        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
		          LogUtils.d("InterstitialAdSwitch", "scheduler rejected runable:" + runnable.toString());
		        }
		      });
	
	/**
	 * Binds to the looper of the constructing thread. Constructing on a thread without a looper
	 * throws.
	 */
	private Handler handler = new AdHandler();
		
	private String publisherId;

	/**
	 * Volatile because it is written on the scheduler thread and read from the caller's thread.
	 */
	private volatile boolean adReady = false;

	/**
     * 创建一个InterstitialAdSwitch
     *
     * @param context 插屏广告的Context。一般是主Activity。
     * @param adSize 插屏广告默认大小，现在只支持300*250。
     * @param id 联盟分配给广告位的唯一ID。此字符串包含两部分，通过下划线“_”连接。
     * @see InterstitialAd.AdSize#SIZE_300x250
     * @throws NullPointerException if context is null.
     * @throws IllegalArgumentException if id is null, empty or does not
     * 			match "^\\d{1,}_\\d{1,}$"
     */
	public InterstitialAdSwitch(Context context, InterstitialAd.AdSize adSize, final String id) {
		SdkInitializer.init();
		if(SDKUtils.getContext() == null){
			SDKUtils.setContext(context);
		}
		AdStatsReporter.init();
		// An empty id fails the pattern and gets the format message. A valid id is digits, an
		// underscore, then digits, e.g. "123_45". A null context throws only after these checks.
		if (id == null) {
			LogUtils.i("InterstitialAdSwitch", "请传入publisherId");
			throw new IllegalArgumentException("请传入publisherId");
		} else if (!id.matches("^\\d{1,}_\\d{1,}$")) {
			LogUtils.i("InterstitialAdSwitch", "publisherId格式出错，请确认publisherid");
			throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
		}
		AdConfig.appContext = context.getApplicationContext();
		AdViewPool.getInstance();
		ScanAppUtil.UpLoadApp(context);
		// Queued at delay 0 before any load from this instance. With one thread, this setup runs
		// ahead of the load.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				AdSession session = AdSession.getInstance(context, id);
				if (!session.isInitialized()) {
					session.initialize();
				}
				
			}
		}, 0, TimeUnit.SECONDS);
		
		// For a non-Activity context, adSize and publisherId stay null, so loadAd schedules
		// nothing and no callback ever fires.
		if (!(context instanceof Activity)) {
			LogUtils.i("InterstitialAdSwitch", "AdView was initialized with a Context that wasn't an Activity.");
		} else {
			ErrorReporter.setPublisherId(id);
			this.context = context;
			this.adSize = adSize;
			this.publisherId = id;
		}
	}
	
	public boolean isAdReady (){
		return adReady;
	}
	
	public void showAd(Context c){
		this.context = c;
		if (adReady && adapter != null) {
			// Cleared before showing, so one loaded ad is shown at most once. Another loadAd is
			// needed after this.
			adReady = false;
			adapter.showAd(c);
		} else {
			LogUtils.d("InterstitialAdSwitch", "Ad is not ready, please load ad first!");
		}
	}
	
	public boolean dismiss(){
		if (adapter != null) {
			return adapter.dismiss();
		}
		
		return false;
	}
	
	/**
	 * @return 当前插屏广告是否正在显示
	 */
	public boolean isShowing() {
		if (adapter != null) {
			return adapter.isShowing();
		}

		return false;
	}

	// 广告关闭后恢复展示前保存的屏幕方向
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void restoreOrientation() {
		// After a restore the sentinel is reset, so a second dismiss leaves the orientation alone.
		if (savedOrientation != Integer.MAX_VALUE && AdUtils.isGingerbreadOrLater() && context != null
				&& (context instanceof Activity)) {
			((Activity) context).setRequestedOrientation(savedOrientation);
			savedOrientation = Integer.MAX_VALUE;
		}
	}

	// 广告展示时锁定当前屏幕方向，并保存原来的设置
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void lockOrientation() {
		if (AdUtils.isGingerbreadOrLater() && context != null && (context instanceof Activity)) {
			int currentOrientation = ((Activity) context)
					.getRequestedOrientation();

			// Pins rotation to the current axis, sensor landscape or sensor portrait. Any other
			// configuration locks nothing and saves nothing.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				savedOrientation = currentOrientation;
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				savedOrientation = currentOrientation;
			}
		}
	}
	
	/**
	 * 请求插屏广告 
	 */
	public void loadAd(){
		// While an ad is ready, loading again is ignored. Otherwise the old adapter is destroyed
		// first, so only one stays live.
		if (adReady) {
			LogUtils.d("InterstitialAdSwitch", "Ad is ready, please do not load ad again before show it!");
		} else {
			if (adapter != null) {
				adapter.destroy();
				adapter = null;
			}
			
			// Only SIZE_300x250 loads. Any other or null size does nothing, with no callback.
			if (adSize == InterstitialAd.AdSize.SIZE_300x250) {
				scheduler.schedule(new LoadAdTask(publisherId, context, this), 
						0, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	void postToMain(Runnable r){
		handler.post(r);
	}
	
	private static class AdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message carries the adapter, so adapter.loadAd runs on the handler's thread.
			InterstitialAdAdapter adapter = (InterstitialAdAdapter) msg.obj;
			if (adapter != null) {
				adapter.loadAd();
			}
		}
	}
	
	private static class LoadAdTask implements Runnable {
		private Context context;
		private String publisherId;
		private InterstitialAdSwitch switchRef;
		private boolean showOnLoad;
		
		public LoadAdTask(final String publisherId, final Context context,
				InterstitialAdSwitch s, boolean showOnLoad) {
			this.publisherId = publisherId;
			this.context = context;
			this.switchRef = s;
			this.showOnLoad = showOnLoad;
		}
		
		public LoadAdTask(final String publisherId, final Context context,
				InterstitialAdSwitch s){
			this(publisherId, context, s, false);
		}
		
		@Override
		public void run() {
			// Runs on the scheduler thread. The session is refreshed before nextAd, and a null
			// bean reports failure on the main thread.
			switchRef.adReady = false;
			AdSession session = AdSession.getInstance(context, publisherId);
			if (!session.isInitialized()) {
				session.initialize();
			}
			session.refresh();
			RandomInterstitialAdBean bean = session.nextAd();
			AdStatsReporter.recordRequest(0, 6, publisherId);
			if (bean != null) {
				AdStatsReporter.recordAd(bean.getId(), 6, bean.getPublisherId());
				AdStatsReporter.flush();
				try {
					final InterstitialAdAdapter adapter = InterstitialAdAdapter.getAdapter(context, publisherId, bean);
					// Stored before the listener is attached and before the load is posted, so
					// callbacks can read the adapter through switchRef.
					switchRef.adapter = adapter;
					adapter.setRandomInterstitialAdListener(new InterstitialAdSwitchListener() {
						
						@Override
						public void onReceiveAd() {
							switchRef.adReady = true;
							// With showOnLoad, showAd runs at once and resets adReady to false
							// before the app listener hears onReceiveAd.
							if (showOnLoad) {
								switchRef.showAd(context);
							}
							if (switchRef.getInterstitialAdSwitchListener() != null) {
								switchRef.getInterstitialAdSwitchListener().onReceiveAd();
							}
						}
						
						@Override
						public void onFailedToReceiveAd() {
							switchRef.adReady = false;
							if (switchRef.getInterstitialAdSwitchListener() != null) {
								switchRef.getInterstitialAdSwitchListener().onFailedToReceiveAd();
							}
						}
						
						@Override
						public void onClick() {
							if (switchRef.getInterstitialAdSwitchListener() != null) {
								switchRef.getInterstitialAdSwitchListener().onClick();
							}
						}
						
						@Override
						public void onAdDismiss() {
							switchRef.adReady = false;
							if (switchRef.getInterstitialAdSwitchListener() != null) {
								switchRef.getInterstitialAdSwitchListener().onAdDismiss();
							}
							// An adapter whose simple class name equals the checked string skips
							// the orientation restore, and the lock in onShowAd.
							if (switchRef.adapter != null && !switchRef.adapter.getClass().getSimpleName().equals("GDTInterstitialAdapter")) {
								switchRef.restoreOrientation();
	                        } 
						}
						
						@Override
						public void onShowAd() {
							if (switchRef.getInterstitialAdSwitchListener() != null) {
								switchRef.getInterstitialAdSwitchListener().onShowAd();
							}
							if (switchRef.adapter != null && !switchRef.adapter.getClass().getSimpleName().equals("GDTInterstitialAdapter")) {
								switchRef.lockOrientation();
	                        }
						}
					});
					// Loading happens on the main thread through the handler, not on the scheduler
					// thread.
					switchRef.handler.obtainMessage(1, adapter).sendToTarget();
				} catch (Throwable e) {
					ErrorReporter.getInstance().report(e);
					LogUtils.e("InterstitialAdSwitch", "Load ad failed!", e);
					if (switchRef.getInterstitialAdSwitchListener() != null) {
						switchRef.postToMain(new Runnable(){
							@Override
							public void run() {
								switchRef.getInterstitialAdSwitchListener().onFailedToReceiveAd();
							}
						});
					}
				}
			} else {
				switchRef.adReady = false;
				if (switchRef.getInterstitialAdSwitchListener() != null) {
					switchRef.postToMain(new Runnable(){
						@Override
						public void run() {
							switchRef.getInterstitialAdSwitchListener().onFailedToReceiveAd();
						}
					});
					
				}
			}
		}
	}

	public InterstitialAdSwitchListener getInterstitialAdSwitchListener() {
		return listener;
	}

	public void setInterstitialAdSwitchListener(InterstitialAdSwitchListener listener) {
		this.listener = listener;
	}
	
	@Deprecated 
	public void showAdSync() {
		if (adReady) {
			LogUtils.d("InterstitialAdSwitch", "Ad is ready, please do not load ad again before show it!");
		} else {
			if (adSize == InterstitialAd.AdSize.SIZE_300x250) {
				scheduler.schedule(new LoadAdTask(publisherId, context, this, true), 
						0, TimeUnit.MILLISECONDS);
			}
		}
	}

}
