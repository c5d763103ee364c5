/*
 * Base for banner adapters that a layout chooses by a ration's numeric id. The static handle
 * builds the matching subclass by reflection, throws when none can be built, and otherwise starts
 * the new adapter with its own handle(needCycle). Subclasses reach the layout only through a weak
 * reference, so each use must check it for null. They set destroyed so that callbacks arriving
 * after destroy can be ignored.
 */
package com.fennelin.ecom.mads.adapters;

import android.text.TextUtils;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;
import com.fennelin.ecom.mads.util.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

/**
 * @description: 聚合广告父类
 */
public abstract class AdSwitchAdapter {
	protected AdRation ration;
	/**
	 * Weak so an adapter does not keep the layout, and through it the activity, alive; get()
	 * returns null once the layout is collected.
	 */
	protected final WeakReference<AdSwitchLayout> layoutRef;
	protected volatile boolean destroyed = false;

	public abstract void handle(boolean needCycle);

	public AdSwitchAdapter(AdSwitchLayout layout, AdRation ration) {
		layoutRef = new WeakReference<AdSwitchLayout>(layout);
		this.ration = ration;
	}

	/**
	 * Returns null rather than throwing for an unknown id or for any reflection failure, such as a
	 * missing class, no (AdSwitchLayout, AdRation) constructor, or a constructor that throws. For
	 * example, id 9 loads BdApiAdapter while id 3 falls to the default branch.
	 */
	private static AdSwitchAdapter createAdapter(AdSwitchLayout layout, AdRation ration) {

		String className = null;
		// 按聚合id选择适配器类
		switch (ration.getId()) {
		case 1:
			className = "com.fennelin.ecom.mads.adapters.FennelinAdapter";
			break;
		case 8:
			className = "com.fennelin.ecom.mads.adapters.LeDianAdapter";
			break;
		case 10:
			className = "com.fennelin.ecom.mads.adapters.MvadAdapter";
			break;
		case 9:
			className = "com.fennelin.ecom.mads.adapters.BdApiAdapter";
			break;
		case 2:
			className = "com.fennelin.ecom.mads.adapters.BaiduAdapter";
			break;
		case 4:
			className = "com.fennelin.ecom.mads.adapters.GdtAdapter";
			break;
		default:
				return createUnsupportedAdapter(layout, ration);
		}
		if(!TextUtils.isEmpty(className)){
			try {
				Class<?> adapterClass = Class.forName(className);
				if(adapterClass!=null){
					Constructor<?> constructor=adapterClass.getConstructor(AdSwitchLayout.class, AdRation.class);
					if(constructor!=null){
						return (AdSwitchAdapter) constructor.newInstance(layout,ration);
					}else{
						return createUnsupportedAdapter(layout, ration);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return createUnsupportedAdapter(layout, ration);
	}

	private static AdSwitchAdapter createUnsupportedAdapter(AdSwitchLayout layout,
			AdRation ration) {
		LogUtils.w("AdSwitchAdapter",
				"Unsupported ration id: " + ration.getId());
		return null;
	}

	public void destroy() {
		LogUtils.d("AdSwitchAdapter", "Generic adapter will get destroyed");
	}

	/**
	 * Turns a null from createAdapter into an Exception, so a Throwable here means no adapter was
	 * started; a returned adapter has already had handle(needCycle) called once.
	 */
	public static AdSwitchAdapter handle(AdSwitchLayout layout, AdRation ration,boolean needCycle)
			throws Throwable {
		AdSwitchAdapter adapter = createAdapter(layout, ration);
		if(LogUtils.isDebug() && adapter != null){
			LogUtils.d("AdSwitchAdapter", "getAdapter ---" + adapter.getClass().getName());
		}
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		LogUtils.d("AdSwitchAdapter", "Valid adapter, calling handle()");
		adapter.handle(needCycle);

		return adapter;
	}
}
