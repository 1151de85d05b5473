// Stand-in for the WeChat SDK's field converters: for each field type, a writer that puts an
// item's field into ContentValues and a reader that sets it from a Cursor column (aa to ad read
// int and long fields through d and e).
package com.tencent.mm.sdk.b;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public final class b {
	/** Puts a field of an item into ContentValues under its column name. */
	public interface a_2 {
		void a(Field field, Object item, ContentValues values) throws IllegalAccessException;
	}

	/** Sets a field of an item from a Cursor column. */
	public interface b_2 {
		void a(Field field, Object item, Cursor cursor, int column);
	}

	public static a_2 b(Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return new a_2() {
				public void a(Field f, Object item, ContentValues v) throws IllegalAccessException {
					v.put(ae.a(f), (Integer) f.get(item));
				}
			};
		} else if (type == long.class || type == Long.class) {
			return new a_2() {
				public void a(Field f, Object item, ContentValues v) throws IllegalAccessException {
					v.put(ae.a(f), (Long) f.get(item));
				}
			};
		} else if (type == String.class) {
			return new a_2() {
				public void a(Field f, Object item, ContentValues v) throws IllegalAccessException {
					v.put(ae.a(f), (String) f.get(item));
				}
			};
		} else if (type == byte[].class) {
			return new a_2() {
				public void a(Field f, Object item, ContentValues v) throws IllegalAccessException {
					v.put(ae.a(f), (byte[]) f.get(item));
				}
			};
		}
		throw new IllegalArgumentException("no column type for " + type);
	}

	public static b_2 c(Class<?> type) {
		if (type == int.class) {
			return new aa();
		} else if (type == Integer.class) {
			return new ab();
		} else if (type == long.class) {
			return new ac();
		} else if (type == Long.class) {
			return new ad();
		} else if (type == String.class) {
			return new b_2() {
				public void a(Field f, Object item, Cursor c, int column) {
					set(f, item, c.getString(column));
				}
			};
		} else if (type == byte[].class) {
			return new b_2() {
				public void a(Field f, Object item, Cursor c, int column) {
					set(f, item, c.getBlob(column));
				}
			};
		}
		throw new IllegalArgumentException("no column type for " + type);
	}

	/** Reads an int column into an int or Integer field. */
	public static void d(Field field, Object item, Cursor cursor, int column) {
		set(field, item, cursor.getInt(column));
	}

	/** Reads a long column into a long or Long field. */
	public static void e(Field field, Object item, Cursor cursor, int column) {
		set(field, item, cursor.getLong(column));
	}

	private static void set(Field field, Object item, Object value) {
		try {
			field.set(item, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
