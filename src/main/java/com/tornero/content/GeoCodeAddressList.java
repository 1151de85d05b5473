package com.tornero.content;

import java.util.ArrayList;

/**
 * The addresses the geocoding service finds for a position, best first.
 */
public class GeoCodeAddressList extends BaseContent {
	private ArrayList<GeoCodeAddress> data = null;

	/** The best address, or null when there is none. */
	public GeoCodeAddress getMainAddress() {
		// A missing list and an empty list both give null, so callers make one check.
		return data == null || data.isEmpty() ? null : data.get(0);
	}

	public static class GeoCodeAddress {
		private String formatted_address = "";
		private String city = "";

		public String getFormatted_address() {
			return formatted_address;
		}
	}
}
