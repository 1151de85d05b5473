package com.tornero.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.tornero.base.BitmapCache;
import com.tornero.net.HttpHelper;
import com.tornero.pai.IKanApplication;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture by URL: the default at once, then the BitmapCache's copy, or else the picture
 * downloaded off the main thread and handed to the handler set by setHandler, which caches and
 * shows it. A newer request for the same view cancels the older one.
 */
public class ImageLoader {
	private static ImageLoader instance = null;
	private static Handler handler = null;

	/**
	 * At most three downloads run at once; later ones wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let a discarded view drop out. The map is touched only inside display.
	 */
	private final Map<ImageView, IKanApplication.ImageRequest> pending = new WeakHashMap<ImageView, IKanApplication.ImageRequest>();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static void setHandler(Handler imageHandler) {
		handler = imageHandler;
	}

	public void display(String url, ImageView view, Bitmap defaultBitmap, BitmapCache cache) {
		// Flags the earlier request for this view as cancelled. Its download is not stopped and
		// still reaches the handler.
		IKanApplication.ImageRequest old = pending.remove(view);
		if (old != null) {
			old.setCancelled(true);
		}
		if (defaultBitmap != null) {
			view.setImageBitmap(defaultBitmap);
		}
		// A null or empty URL leaves just the default, after any earlier request has been
		// cancelled.
		if (url == null || url.equals("")) {
			return;
		}
		Bitmap cached = cache == null ? null : cache.getOrLoad(url);
		// A cache hit is shown at once, and no request is queued.
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final IKanApplication.ImageRequest request = new IKanApplication.ImageRequest(url, view, null,
				defaultBitmap, cache);
		pending.put(view, request);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream stream = HttpHelper.fetchStream(request.url);
					if (stream != null) {
						// Stays null when the download or decode fails. The message is still sent
						// so the handler sees the outcome.
						request.bitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					}
				} catch (Exception e) {
					// the default stays shown
				}
				// With no handler set, the downloaded bitmap is dropped.
				if (handler != null) {
					handler.obtainMessage(0, request).sendToTarget();
				}
			}
		});
	}
}
