/*
 * Keeps one static a_2 instance, which is null until a(a_2) sets it and is what a() returns.
 */
package com.tencent.mm.sdk.a;

import android.os.Looper;

public final class a {
	public interface a_2 {
		void a(int code);
		boolean a(String tag, c handler);
		boolean b(String tag, c handler);
		void a(b event);
		void a(b event, Looper looper);
		void b(b event);
	}
	
	public static a_2 a = null;

	public static final a_2 a() {
		return a;
	}

	public static final void a(a_2 listener) {
		a = listener;
	}
}
