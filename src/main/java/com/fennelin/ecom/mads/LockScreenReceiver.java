package com.fennelin.ecom.mads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelin.ecom.mads.util.LogUtils;

/**
 * Screen-on is forwarded as unlocked and screen-off as locked. Other actions, or a null listener,
 * drop the event. These broadcasts reach only receivers registered at runtime.
 */
public class LockScreenReceiver extends BroadcastReceiver {
	
	private ScreenStateListener listener;

	public LockScreenReceiver(ScreenStateListener listener) {
		this.listener = listener;

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// 开屏
			if (listener != null) {
				LogUtils.e("LockScreenReceiver", "UnlockScreen");
				listener.onScreenUnLocked();
			}

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// 锁屏
			if (listener != null) {
				LogUtils.e("LockScreenReceiver", "LockScreen");
				listener.onScreenLocked();
			}
		}
	}
}
