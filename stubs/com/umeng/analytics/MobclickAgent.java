/*
 * Stand-in for the analytics service's agent: a plain stand-in that sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Does nothing here; the real agent fetches online parameters.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
