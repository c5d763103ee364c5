package com.fennelin.ecom.mads;

import android.content.Context;

import com.fennelin.ecom.mads.util.ScanAppUtil;

public class SDKInitial {
	
	/**
	 * Stays null until the two-argument initialize runs. getChannelID returns "" in that case.
	 */
	private static String channelId;
	
	/**
	 * 初始化SDK
	 * @param context
	 */
	public static void initialize(Context context){
		ScanAppUtil.UpLoadApp(context);
	}

	/**
	 * 初始化SDK,传入渠道ID 
	 * @param context
	 * @param chanelID 渠道id
	 */
	public static void initialize(Context context, String chanelID) {
		// The one-argument overload leaves any channel id set earlier untouched.
		ScanAppUtil.UpLoadApp(context);
		channelId = chanelID;
	}
	
	public static String getChannelID(){
		return channelId == null ? "" : channelId; 
	}
	
}
