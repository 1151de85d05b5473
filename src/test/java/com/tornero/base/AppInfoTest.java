/*
 * Tests AppInfo and BitmapCache under Robolectric. It covers how checkResult judges a reply and
 * when it closes the screen, parseInt's fallback, and how cache keys and paths are built from
 * image addresses. It also runs ImageLoader against the backend started by AppRun, where the view
 * first shows the placeholder and then the downloaded picture.
 */
package com.tornero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tornero.content.BaseContent;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.AppRun;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	private static BaseContent content(String result, String errorcode) {
		BaseContent content = new BaseContent();
		content.setResult(result);
		content.setErrorcode(errorcode);
		return content;
	}

	@Test
	public void resultCheckTakesOnlyTheSuccessCodeAndShowsErrorsWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A result of "OK" passes; "ERROR" with a code fails, and a null reply fails too.
		assertTrue(AppInfo.checkResult(content("OK", ""), activity, true));
		assertFalse(AppInfo.checkResult(content("ERROR", "SOME_CODE"), activity, true));
		assertFalse(AppInfo.checkResult(null, activity, false));
		// Runs a second of queued main-looper work, so anything checkResult posted has happened
		// before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		// no reply at all is shown by closing the screen
		assertFalse(AppInfo.checkResult(null, activity, true));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parseIntFallsBackToTheDefault() {
		// The leading space is accepted, so parseInt is expected to trim before parsing.
		assertEquals(12, AppInfo.parseInt(" 12", 0));
		assertEquals(7, AppInfo.parseInt("", 7));
		assertEquals(7, AppInfo.parseInt(null, 7));
	}

	@Test
	public void cacheNamesKeepTheVersionSoTheNewestFileIsFound() {
		assertEquals("http127.0.0.1:80".replace(":", "") + "files/a.png?time=5".replace("/", ""),
				AppInfo.cacheKey("http://127.0.0.1:80/files/a.png?time=5"));
		String path = AppInfo.cachePath("http://h/a.png?time=5");
		assertEquals(AppConstants.imageVersionDir + "httpha.png?time=5.woniu", path);

		new File(AppConstants.imageVersionDir).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		BitmapCache.saveBitmap("http://h/b.png?time=9", bitmap);
		assertNotNull(BitmapCache.decodeCachedKey("http://h/b.png?time=9"));
		// asking for an older version finds the newer file on disk
		BitmapCache cache = new BitmapCache();
		// Time 3 is older than the saved 9; a non-null result shows that the cached file for the
		// same name is found.
		Bitmap shown = cache.getOrLoad("http://h/b.png?time=3");
		assertNotNull(shown);
		// a cache that goes away leaves the bitmaps it handed out usable
		cache.finalize();
		assertFalse(shown.isRecycled());
	}

	@Test
	public void imageLoaderPutsTheDownloadedPictureIntoItsView() throws Exception {
		AppRun app = new AppRun();
		try {
			// The picture address comes from the first activity in the backend's list, so this
			// test needs the backend that AppRun starts.
			String url = WebApi.fetchActList(1).getData().get(0).getPic();
			final ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
			final Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			BitmapCache cache = new BitmapCache();
			ImageLoader.getInstance().display(url, view, placeholder, cache);
			assertEquals(placeholder, ((BitmapDrawable) view.getDrawable()).getBitmap());
			// Polls until the view's bitmap is no longer the placeholder; waitFor throws an
			// AssertionError after 400 rounds.
			Bitmap shown = AppRun.waitFor(new Callable<Bitmap>() {
				public Bitmap call() {
					Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
					return b == placeholder ? null : b;
				}
			});
			assertEquals(358, shown.getWidth());
			assertNotSame(null, cache.getCachedBitmap(url));
		} finally {
			app.stop();
		}
	}
}
