// Stand-in for the WeChat SDK's database item: a row id, the item's column fields, and the
// conversions to and from a row that a subclass (ah) makes. A field named "field_x" is stored in
// column "x"; other fields are not stored.
package com.tencent.mm.sdk.b;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ae {
	public static final String FIELD_PREFIX = "field_";

	/** The row id; 0 or less while the item is not stored. */
	public long E = -1L;

	public static class a_2 {
		/** the item's column fields */
		public Field[] a;
	}

	public abstract ContentValues a();

	public abstract void a(Cursor cursor);

	public a_2 c() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> type = getClass(); type != null && type != ae.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (a(field) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		a_2 info = new a_2();
		info.a = fields.toArray(new Field[0]);
		return info;
	}

	/** The column name of a field, or null when it has none. */
	public static String a(Field field) {
		String name = field.getName();
		return name.startsWith(FIELD_PREFIX) ? name.substring(FIELD_PREFIX.length()) : null;
	}
}
