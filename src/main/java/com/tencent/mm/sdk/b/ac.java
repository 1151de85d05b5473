/*
 * Implements b.b_2 by passing field, object, cursor and column unchanged to b.e.
 */
package com.tencent.mm.sdk.b;

import android.database.Cursor;

import java.lang.reflect.Field;

final class ac implements b.b_2 {
	
	@Override
	public final void a(Field field, Object item, Cursor cursor, int column) {
		b.e(field, item, cursor, column);
	}
}
