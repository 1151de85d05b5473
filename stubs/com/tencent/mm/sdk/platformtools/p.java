// Stand-in for the WeChat SDK's logger.
package com.tencent.mm.sdk.platformtools;

import android.util.Log;

public final class p {
	public static void b(String tag, String msg) {
		Log.w(tag, msg);
	}
}
