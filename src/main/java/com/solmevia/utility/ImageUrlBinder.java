/*
 * Records which URL each ImageView is waiting for, and when a bitmap for a URL arrives, sets it on
 * every view bound to that URL. The map is keyed by view, so rebinding a view replaces its earlier
 * URL.
 */
package com.solmevia.utility;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class ImageUrlBinder {

	private HashMap<ImageView, String> viewUrls;
	
	public ImageUrlBinder() {
		setViewUrls(new HashMap<ImageView, String>());
	}

	public void setViewUrls(HashMap<ImageView, String> urls) {
		this.viewUrls = urls;
	}

	public void bindUrl(ImageView view, String url) {
		viewUrls.put(view, url);
	}

	public void applyBitmap(String url, Bitmap bitmap) {
		Set<Entry<ImageView, String>> entries = viewUrls.entrySet();
		for (Entry<ImageView, String> e : entries) {
			// Entries whose URL is null are skipped, and URLs are compared by equals.
			if (e != null && e.getValue() != null && e.getValue().equals(url)) {
				e.getKey().setImageBitmap(bitmap);
			}
		}
	}
}
