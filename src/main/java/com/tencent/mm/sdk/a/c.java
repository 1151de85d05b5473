/*
 * Stores a final int priority, returned by a(), and leaves a(b) abstract.
 */
package com.tencent.mm.sdk.a;

public abstract class c {
	private final int a;

	public c(int priority) {
		this.a = priority;
	}

	public int a() {
		return this.a;
	}

	public abstract boolean a(b event);
}
