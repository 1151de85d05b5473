/*
 * Round-trips a Photo through ContentValues and cursors. The assertions require each field_ field
 * to appear under its name without the prefix, E to appear as rowid, and the unprefixed field to
 * be left out. They also require that a cursor lacking a column leaves that field as it was.
 */
package com.tencent.mm.sdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemMappingTest {

	/**
	 * Photo mixes a String, a primitive int and a boxed Long so each kind is covered; notStored
	 * has no field_ prefix and a non-empty default.
	 */
	public static class Photo extends ah {
		public String field_title;
		public int field_votes;
		public Long field_size;
		public String notStored = "kept";
	}

	@Test
	public void itemRoundTripsThroughContentValuesAndACursor() {
		Photo photo = new Photo();
		photo.field_title = "夜色";
		photo.field_votes = 3;
		photo.field_size = 2048L;
		photo.E = 7;
		ContentValues values = photo.a();
		assertEquals("夜色", values.getAsString("title"));
		assertEquals(Integer.valueOf(3), values.getAsInteger("votes"));
		assertEquals(Long.valueOf(2048), values.getAsLong("size"));
		assertEquals(Long.valueOf(7), values.getAsLong("rowid"));
		assertFalse(values.containsKey("notStored"));

		// The columns are in a different order from the fields, so the assertions below pass only
		// if reading matches columns by name rather than by position.
		MatrixCursor cursor = new MatrixCursor(new String[] { "votes", "title", "size", "rowid" });
		cursor.addRow(new Object[] { 5, "雨夜", 4096L, 9L });
		cursor.moveToFirst();
		Photo read = new Photo();
		read.a(cursor);
		assertEquals("雨夜", read.field_title);
		assertEquals(5, read.field_votes);
		assertEquals(Long.valueOf(4096), read.field_size);
		assertEquals(9, read.E);

		// a cursor without a column leaves that field as it was
		MatrixCursor partial = new MatrixCursor(new String[] { "title" });
		partial.addRow(new Object[] { "外滩" });
		partial.moveToFirst();
		read.a(partial);
		assertEquals("外滩", read.field_title);
		assertEquals(5, read.field_votes);
		assertEquals(9, read.E);
	}
}
