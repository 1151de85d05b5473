// Stand-in for Umeng's analytics SDK (MobclickAgent): no analytics service is reachable here, so
// each call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String id) {
		Log.d(TAG, "onEvent " + id);
	}

	public static void onEventBegin(Context context, String id) {
		Log.d(TAG, "onEventBegin " + id);
	}

	public static void onEventEnd(Context context, String id) {
		Log.d(TAG, "onEventEnd " + id);
	}
}
