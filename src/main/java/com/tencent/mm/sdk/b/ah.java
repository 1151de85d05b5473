/*
 * Converts between this object's reflected fields, taken from c().a, and database rows. a() passes
 * each field to the object b.b returns for the field's type, while a(Cursor) matches each field to
 * a column index and passes it to the object b.c returns.
 */
package com.tencent.mm.sdk.b;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.mm.sdk.platformtools.ay;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class ah extends ae {
	
	@Override
	public ContentValues a() {
		ContentValues values = new ContentValues();
		
		for (Field field : c().a) {
			try {
				b.b(field.getType()).a(field, this, values);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// rowid is added only when E is positive, so an E of 0 leaves that column out.
		if (E > 0L) {
			values.put("rowid", E);
		}
		
		return values;
	}
	
	@Override
	public void a(Cursor cursor) {
		String[] columnNames = cursor.getColumnNames();
		
		if (columnNames == null) {
			com.tencent.mm.sdk.platformtools.p.b("MicroMsg.SDK.MAutoDBItem", "convertFrom: get column names failed");
		} else {
			HashMap<String, Integer> columnIndexMap = new HashMap<String, Integer>();
			
			for (int column = 0; column < columnNames.length; column++) {
				// If two columns share a name, the later index overwrites the earlier one in the
				// map.
				columnIndexMap.put(columnNames[column], column);
			}
			
			for (Field field : c().a) {
				String columnName = a(field);
				
				if (!ay.h(columnName)) {
					int column = ay.a(columnIndexMap.get(columnName), -1);
					
					// A field is filled only when its index is zero or more; otherwise it keeps
					// its current value.
					if (column >= 0) {
						try {
							b.c(field.getType()).a(field, this, cursor, column);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			int column = ay.a(columnIndexMap.get("rowid"), -1);
			
			if (column >= 0) {
				E = cursor.getLong(column);
			}
		}
	}
}
