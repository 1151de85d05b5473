// Stand-in for the WeChat SDK's utility helpers.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class ay {
	/** The bitmap as PNG bytes; recycled afterwards when asked. */
	public static byte[] a(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** True for null or empty. */
	public static boolean h(String s) {
		return s == null || s.length() == 0;
	}

	/** The value, or the default for null. */
	public static int a(Integer value, int def) {
		return value == null ? def : value;
	}
}
