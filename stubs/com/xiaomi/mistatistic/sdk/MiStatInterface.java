/*
 * Stand-in for the statistics service's SDK, which can't be had here: it logs each call and
 * uploads nothing.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

public class MiStatInterface {

	private static final String TAG = "MiStatInterface";

	public static void initialize(Context context, String appId, String appKey, String channel) {
		Log.d(TAG, "initialize " + appId + " " + channel);
	}

	public static void setUploadPolicy(int policy, long interval) {
		Log.d(TAG, "setUploadPolicy " + policy + " " + interval);
	}

	public static void recordCountEvent(String category, String key) {
		Log.d(TAG, "recordCountEvent " + category + " " + key);
	}

	/**
	 * No start time is kept here, unlike the SDK, which times the page between start and end.
	 */
	public static void recordPageStart(Context context, String pageName) {
		Log.d(TAG, "recordPageStart " + pageName);
	}

	public static void recordPageEnd() {
		Log.d(TAG, "recordPageEnd");
	}
}
