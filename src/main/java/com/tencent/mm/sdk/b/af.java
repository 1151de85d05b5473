/*
 * Declares table operations. Two calls return a Cursor: one takes columns only, the other also
 * takes selection, grouping, having and order strings. Two ContentValues calls return long, and
 * two where-clause calls return int.
 */
package com.tencent.mm.sdk.b;

import android.content.ContentValues;
import android.database.Cursor;

public interface af {
	
	public abstract Cursor a(String table, String[] columns);
	public abstract Cursor a(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
	public abstract boolean a(String table, String selection);
	public abstract long a(String table, String nullColumnHack, ContentValues values);
	public abstract long b(String table, String nullColumnHack, ContentValues values);
	public abstract int a(String table, ContentValues values, String whereClause, String[] whereArgs);
	public abstract int a(String table, String whereClause, String[] whereArgs);
}
