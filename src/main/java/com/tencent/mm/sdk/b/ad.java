/*
 * Like ac, implements b.b_2 by forwarding all four arguments unchanged to b.e.
 */
package com.tencent.mm.sdk.b;

import android.database.Cursor;

import java.lang.reflect.Field;

final class ad implements b.b_2 {
	
	@Override
	public final void a(Field field, Object item, Cursor cursor, int column) {
		b.e(field, item, cursor, column);
	}
}
