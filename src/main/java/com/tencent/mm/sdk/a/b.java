/*
 * Declares int constants 0, 1 and 2, plus four abstract methods.
 */
package com.tencent.mm.sdk.a;

public interface b {
	public static final int a = 0;
	public static final int b = 1;
	public static final int c = 2;

	public abstract String a();
	public abstract String b();
	public abstract boolean c();
	public abstract void d();
}
