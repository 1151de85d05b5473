/*
 * Keeps decoded bitmaps in a per-instance map of soft references, and tracks the newest timestamp
 * known for each image name in a static map shared by every instance. A key's timestamp is the
 * number after "time=". The static map is seeded once, when the class loads, by recursively
 * scanning AppConstants.imageVersionDir, and it grows whenever saveBitmap or putBitmap records a
 * key. getOrLoad first rewrites a key to the newest known timestamp, then serves it from memory or
 * decodes the matching cached file; loadBitmap does the same for a plain file path but
 * downsamples. Memory keys and cached file names both come from AppInfo.cacheKey.
 */
package com.tornero.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {
	/**
	 * Maps the part of a name before "time=" to the largest timestamp seen for it; values only
	 * ever grow and entries are never removed.
	 */
	private static Map<String, Long> timestamps = new HashMap<String, Long>();
	/**
	 * The VM can clear soft references under memory pressure, so every read checks soft.get() as
	 * well as the map entry.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	static {
		// Runs once per process, on first use of the class; a missing directory leaves the map
		// empty.
		initScan(AppConstants.imageVersionDir);
	}

	private static void initScan(String imageVersionDir) {
		scanFiles(imageVersionDir);
	}

	public static boolean isTimestamped(String key) {
		if (key != null && key.contains("time=")) {
			return true;
		} else {
			return false;
		}
	}

	private static void scanFiles(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		if (!dir.isDirectory()) {
			String filename = dir.getName();
			try {
				// Names are read as <name>time=<ts>.woniu, e.g. "atime=170.woniu" gives base "a"
				// and 170; names without exactly one "time=", or with a non-numeric rest, are
				// skipped.
				String[] str = filename.split("time=");
				if (str != null && str.length == 2) {
					long timestamp = Long.parseLong(str[1].replace(".woniu", ""));
					Long timeInCache = timestamps.get(str[0]);
					if (timeInCache == null || timeInCache < timestamp) {
						timestamps.put(str[0], timestamp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String[] fileList = dir.list();
			if (fileList.length == 0) {
				return;
			}
			for (int i = 0; i < fileList.length; i++) {
				// Avoids a doubled separator when the directory path already ends with one.
				if (path.endsWith(File.separator)) {
					scanFiles(path + fileList[i]);
				} else {
					scanFiles(path + File.separator + fileList[i]);
				}
			}
		}
	}

	/**
	 * Writes a PNG, for which the quality value has no effect, to the path AppInfo.cachePath
	 * derives from the key; an I/O failure skips recordTimestamp.
	 */
	public static void saveBitmap(String key, Bitmap bitmap) {
		if (bitmap == null || key == null) {
			return;
		}
		try {
			File file = new File(AppInfo.cachePath(key));
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			recordTimestamp(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the raw key, not its cache key; returns 0 when there is no "time=", more than one, or
	 * a non-numeric suffix, so an unversioned key loses to any recorded timestamp.
	 */
	private static long parseTimestamp(String key) {
		try {
			if (key != null) {
				String[] str = key.split("time=");
				if (str != null && str.length == 2) {
					return Long.parseLong(str[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Uses the cache-key form, unlike parseTimestamp; a key without a parsable timestamp records
	 * nothing.
	 */
	public static void recordTimestamp(String key) {
		try {
			String cacheKey = AppInfo.cacheKey(key);
			String[] str = cacheKey.split("time=");
			if (str != null && str.length == 2) {
				long timestamp = Long.parseLong(str[1]);
				Long known = timestamps.get(str[0]);
				if (known == null || timestamp > known)
					timestamps.put(str[0], timestamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for a null key or a name with no recorded timestamp.
	 */
	private static long lookupTimestamp(String key) {
		try {
			if (key != null) {
				// 先解析 key 里关于时间戳的部分
				String name = AppInfo.cacheKey(key);
				String[] str = name.split("time=");
				if (str != null && str.length >= 1) {
					try {
						// 然后通过图片名从 map 中取得
						Long ts = timestamps.get(str[0]);
						if (ts != null) {
							return ts.longValue();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	// 更新 key 的 时间戳部分
	private static String appendTimestamp(String key, long timestamp) {
		// Everything after the first "time=" is dropped and replaced; a key without one gets it
		// appended, e.g. "a" with 5 becomes "atime=5".
		String result = "";
		try {
			String[] str = key.split("time=");	
			if (str != null && str.length >= 1) {
				result = str[0] + "time=" + timestamp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Example: "xtime=100", with 200 recorded for its name, comes back as "xtime=200"; with 100 or
	 * less recorded it comes back unchanged.
	 */
	private String updateTimestamp(String key) {
		String outKey = key;
		long timestamp = parseTimestamp(key);
		long localTimestamp = lookupTimestamp(key);
		if (localTimestamp > timestamp) {
			outKey = appendTimestamp(key, localTimestamp);
		}
		return outKey;
	}

	/**
	 * Full-size decode; returns null when the file is missing, unreadable or undecodable, or when
	 * memory runs out, in which case it also requests a garbage collection.
	 */
	public static Bitmap decodeFile(String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				Log.d("ImageDebug", "OutOfMemoryError");
			}
		}
		return bitmap;
	}

	public Bitmap loadBitmap(String path) {
		String key = AppInfo.cacheKey(path);
		SoftReference<Bitmap> soft = bitmapCache.get(key);
		Bitmap bitmap = null;
		if (soft == null || soft.get() == null) {// 未命中内存缓存
			File file = new File(path);
			if (file.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first decode only reads the bounds, so AppInfo.computeSampleSize can pick a
				// downsampling factor for a 100 x 100 target before the real decode.
				opt.inJustDecodeBounds= true;
				BitmapFactory.decodeFile(path,opt);
				opt.inSampleSize = AppInfo.computeSampleSize(opt, 100, 100);
				opt.inJustDecodeBounds= false;
				bitmap = BitmapFactory.decodeFile(path,opt);
			}
			// A null result is not cached, so the next call tries the disk again.
			putBitmap(path, bitmap);
		} else {
			bitmap = soft.get();
		}
		return bitmap;
	}

	public static Bitmap decodeCachedFile(String name) {
		String path = AppInfo.resolvePath(name);
		return decodeFile(path);
	}

	public static Bitmap decodeCachedKey(String key) {
		String name = AppInfo.cacheKey(key);
		return decodeCachedFile(name);
	}
	
	/**
	 * Memory lookup only; it never reads disk and does not rewrite the timestamp.
	 */
	public Bitmap getCachedBitmap(String key){
		Bitmap bitmap = null;
		if (key!= null && !key.equals("")) {
			String name = AppInfo.cacheKey(key);
			SoftReference<Bitmap> soft = bitmapCache.get(name);
			if (soft != null && soft.get() != null) {
				bitmap = soft.get();
			}
		}
		return bitmap;
	}

	public Bitmap getOrLoad(String key) {
		Bitmap bitmap = null;
		if (key != null && !key.equals("")) {
			// Rewriting first makes the memory lookup and the disk read use the newest known
			// version of the image, not the one the caller named.
			key = updateTimestamp(key);
			String name = AppInfo.cacheKey(key);
			SoftReference<Bitmap> soft = bitmapCache.get(name);
			if (soft == null || soft.get() == null) {// 未命中内存缓存
				bitmap = decodeCachedKey(key);
				putBitmap(key, bitmap);
			} else {
				bitmap = soft.get();
			}
		}
		return bitmap;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			String name = AppInfo.cacheKey(key);
			SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
			bitmapCache.put(name, soft);
			// Recording here means later getOrLoad calls for older versions of the same name are
			// redirected to this one.
			recordTimestamp(key);
		}
	}

	@Override
	public void finalize() {
		for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> ite = bitmapCache
				.entrySet().iterator(); ite.hasNext();) {
			Map.Entry<String, SoftReference<Bitmap>> entry = ite.next();
			SoftReference<Bitmap> soft = entry.getValue();
			if (soft != null && soft.get() != null) {
				// Views may still show these bitmaps, so they are only let go, not recycled.
				soft.clear();
			}
		}
		bitmapCache.clear();
	}
}
