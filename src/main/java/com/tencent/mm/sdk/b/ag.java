/*
 * Annotation with a String element a and an int element b.
 */
package com.tencent.mm.sdk.b;

public @interface ag {
	
	String a();
	
	int b();
}
