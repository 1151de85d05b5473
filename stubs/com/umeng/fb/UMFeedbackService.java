// Stand-in for Umeng's feedback SDK: no feedback service is reachable here, so the settings are
// only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "new replies notified by " + type);
	}

	public static void setGoBackButtonVisible() {
		Log.d(TAG, "go-back button visible");
	}
}
