/*
 * Like aa, implements b.b_2 by forwarding all four arguments unchanged to b.d.
 */
package com.tencent.mm.sdk.b;

import android.database.Cursor;

import java.lang.reflect.Field;

final class ab implements b.b_2 {
	
	@Override
	public final void a(Field field, Object item, Cursor cursor, int column) {
		b.d(field, item, cursor, column);
	}
}
