package com.tornero.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.tornero.content.BaseContent;
import com.tornero.custom.WeixinShareDialog;
import com.tornero.pai.IKanApplication;
import com.tornero.pai.InitActivity;
import com.tornero.pai.R;
import com.tornero.util.AppUtils;
import com.tornero.util.StatusCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide helpers: screen sizes, the result check, photo files and bitmaps, the picture cache's
 * names, small animations and sharing.
 */
public class AppInfo {
	/** Cached pictures are stored under this suffix; BitmapCache's scan reads it back. */
	private static final String CACHE_SUFFIX = ".woniu";

	public static String getAppName() {
		return IKanApplication.appContext.getString(R.string.app_name);
	}

	/** The screen width less a margin given in dp. */
	public static int getScreenWidth(Context context, int marginDp) {
		// The result goes negative when the margin is wider than the screen. For example, if 16 dp
		// converts to 48 px, a 1080 px screen gives 1032.
		return context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, marginDp);
	}

	/** The screen height less a margin given in dp. */
	public static int getScreenHeight(Context context, int marginDp) {
		return context.getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(context, marginDp);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's own dimension by name. When the resource is absent the id is 0,
		// and the height reported is 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dpToPx(float dp) {
		return AppUtils.dpToPx(IKanApplication.appContext, dp);
	}

	/**
	 * True when the content came back with the success code; otherwise, when asked, the error is
	 * shown through ErrorDialogHelper.
	 */
	public static boolean checkResult(BaseContent content, Activity activity, boolean showError) {
		// A null content counts as a failure, and it still reaches the error dialog when showError
		// is set.
		if (content != null && StatusCodes.successCode.equals(content.getResult())) {
			return true;
		}
		if (showError && activity != null) {
			ErrorDialogHelper.showError(activity, content);
		}
		return false;
	}

	/** The number in the text, or the default when there is none. */
	public static int parseInt(String text, int def) {
		// Surrounding spaces are allowed, so " 42 " gives 42. Null text, text like "12a" and
		// numbers past the int range all give the default.
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** A new file path for a camera photo, its folder made. */
	public static String newPhotoPath() {
		// The folder is made on every call. mkdirs returns false when the folder already exists,
		// and that result is ignored.
		File dir = new File(AppConstants.rootDir + AppConstants.cameraDirName);
		dir.mkdirs();
		// The name is the current millisecond, so two calls in the same millisecond return the
		// same path.
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/** A path in the image folder. */
	public static String getPicPath(String name) {
		return AppConstants.imageDir + name;
	}

	/** Starts looking up the address where the photo was taken (BaiduLocator.takeAddress). */
	public static void recordPicPath(Activity activity, String path) {
		BaiduLocator.fetchAddress(path);
	}

	/** The photo's EXIF rotation in degrees. */
	public static int readPictureDegree(String path) {
		// A missing or unreadable file gives 0. So does any orientation other than the three plain
		// rotations, flips included.
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap and leaves the input untouched. Filtering smooths the rotated
		// pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		// Quality 100, the least lossy JPEG setting.
		writeJpeg(path, bitmap, 100);
	}

	/**
	 * Decodes the picture at most 1280 pixels on its longer side, saves it as JPEG of the given
	 * quality at the target path and returns it.
	 */
	public static Bitmap compressPic(String srcPath, String dstPath, int quality) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the picture's size, with no pixels allocated.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opt);
		opt.inSampleSize = 1;
		// Halves until the longer side fits. For example, 4000x3000 gives 4000/2 = 2000 > 1280,
		// then 4000/4 = 1000, so the sample is 4 and the decode is 1000x750.
		while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > 1280) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opt);
		// A failed decode writes no file and returns null.
		if (bitmap != null) {
			writeJpeg(dstPath, bitmap, quality);
		}
		return bitmap;
	}

	private static void writeJpeg(String path, Bitmap bitmap, int quality) {
		try {
			File file = new File(path);
			// Makes the target folder first so that opening the file in a new folder does not
			// fail.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			// Write failures are only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	/** Once the server has the picture, the local copy that was sent is deleted. */
	public static void removeUploadedPic(String picPath, String serverPic) {
		// Only a null or empty server reply keeps the local file. Any other value counts as
		// uploaded.
		if (picPath != null && serverPic != null && !serverPic.equals("")) {
			new File(picPath).delete();
		}
	}

	/** The file path of a content or file URI. */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file URI already holds the path, so the media store is not queried.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No row gives null. getColumnIndexOrThrow throws if the provider lacks the DATA
			// column. The cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	/** The file name a picture is cached under: the key without ':' and '/'. */
	public static String cacheKey(String key) {
		return AppUtils.stripUrlSymbols(key);
	}

	/** The cache file of a cached name. */
	public static String resolvePath(String name) {
		// For example, the name "ab" gives imageVersionDir + "ab.woniu".
		return AppConstants.imageVersionDir + name + CACHE_SUFFIX;
	}

	/** The cache file of a key. */
	public static String cachePath(String key) {
		return resolvePath(cacheKey(key));
	}

	/** The largest power of two that keeps the decoded picture at least the given size. */
	public static int computeSampleSize(BitmapFactory.Options opt, int minWidth, int minHeight) {
		int sample = 1;
		// Stops before either side drops below its minimum. For example, 2000x1500 with 400x300
		// gives sample 2 (1000x750), then 4 (500x375); 8 would give 250 < 400, so 4 is returned.
		while (opt.outWidth / (sample * 2) >= minWidth && opt.outHeight / (sample * 2) >= minHeight) {
			sample *= 2;
		}
		return sample;
	}

	public static void animateLogo(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(600);
		view.startAnimation(animation);
	}

	public static void playClickAnimation(View view) {
		// Shrinks to 80% about the centre, then one reverse repeat brings it back: 300 ms in all.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/** Turns the view until its animation is cleared. */
	public static void startRefreshAnimation(View view) {
		// One even turn every 800 ms with no end; clearAnimation on the view stops it.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}

	/** Shows the unread count beside the message icon and draws the eye to the icon. */
	public static void showMessageBadge(View icon, View badge) {
		badge.setVisibility(View.VISIBLE);
		playClickAnimation(icon);
	}

	public static void showKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Puts a shortcut to the app on the home screen. */
	public static void createShortcut(Activity activity) {
		Intent launch = new Intent(activity, InitActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher's install broadcast. "duplicate" set to false asks it not to add a second
		// icon.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Closes the caller's stream. All bytes are gathered before decoding, so a UTF-8 character
		// split across two reads still comes out whole.
		in.close();
		return out.toString("UTF-8");
	}

	public static String formatDate(Date date) {
		// A new format on each call, as SimpleDateFormat is not thread-safe. It uses the default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** Forgets what the web view has loaded, so a sign-in page starts afresh. */
	public static void clearWebView(WebView webView) {
		// true also deletes the cached files on disk, not only those in memory.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	/** Opens the WeChat share dialog for a picture. */
	public static void share(Activity activity, String url, String title, String text) {
		new WeixinShareDialog(activity, url, title, text).show();
	}

	/** Takes a click and does nothing with it. */
	public static class EmptyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
}
