/*
 * Builds WeChat share requests for an image, a downscaled image, or app data with a thumbnail,
 * using the WeChat SDK. Each share method first tries the locally cached bitmap through
 * BitmapCache.decodeCachedKey, and otherwise downloads the image, using the same string as a URL.
 * It then scales a thumbnail, wraps the content in a WXMediaMessage and passes a request built
 * around it to api. A missing image ends the call silently, and malformed URLs or I/O errors are
 * only printed.
 */
package com.tornero.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.ay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WeChatShare {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信 appid
	private static final int THUMB_SIZE = 150;
	public Context context = null;
	private com.tencent.mm.sdk.openapi.e api; // 微信api接口

	public WeChatShare(Context context) {
		this.context = context;
		api = com.tencent.mm.sdk.openapi.j.a(context, APP_ID, false);
		// A false result is only logged; the share methods still build and pass their requests.
		if (!api.a(APP_ID)) {
			Log.w("ShareDebug", "微信注册失败");
		}
	}

	/**
	 * Appends the current time in milliseconds to the type, e.g. "img" and 12345 give "img12345";
	 * two calls in the same millisecond with the same type give the same string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Only the image URL is sent as content; the decoded bitmap serves only for the thumbnail.
	 */
	public void shareImage(String uri, boolean isFavorite) {
		WXImageObject img = new WXImageObject();
		img.imageUrl = uri;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = img;
		try {
			Bitmap origin = BitmapCache.decodeCachedKey(uri);
			if (origin == null) {
				InputStream in = new URL(uri).openStream();
				origin = BitmapFactory.decodeStream(in);
				in.close();
			}
			if (origin == null) {
				return;
			}
			// Keeps the aspect ratio at a height of THUMB_SIZE: a 600 x 300 image becomes 300 x
			// 150.
			Bitmap bmp = Bitmap.createScaledBitmap(origin,
					(int) (((float) origin.getWidth() / (float) origin
							.getHeight()) * THUMB_SIZE), THUMB_SIZE, true);
			// The original is recycled after scaling, unless scaling gave it back as it was.
			if (bmp != origin) {
				origin.recycle();
			}
			msg.thumbData = ay.a(bmp, true);
			com.tencent.mm.sdk.openapi.h.a req = new com.tencent.mm.sdk.openapi.h.a();
			req.a_4 = buildTransaction("img");
			req.d = msg;

			req.e = isFavorite ? 1 : 0;
			api.a(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike shareImage, the decoded bitmap itself goes to WXImageObject rather than only its URL.
	 */
	public void shareScaledImage(String uri, boolean isFavorite) {
		try {
			Bitmap bmp = BitmapCache.decodeCachedKey(uri);
			if (bmp == null) {
				InputStream in = new URL(uri).openStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
			if (bmp == null) {
				return;
			}
			WXImageObject imageObject = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;

			// 压缩图片
			int thumbWidth = THUMB_SIZE;
			int thumbHeight = THUMB_SIZE;
			// Fits the thumbnail so its longer side is THUMB_SIZE: 600 x 300 gives ratio 2 and 150
			// x 75, 300 x 600 gives ratio 0.5 and 75 x 150, and a zero dimension keeps 150 x 150.
			if (bmp.getHeight() > 0 && bmp.getWidth() > 0) {
				float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
				if (ratio > 1) {
					thumbHeight = (int) (THUMB_SIZE / ratio);
				} else {
					thumbWidth = (int) (ratio * THUMB_SIZE);
				}
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth,
					thumbHeight, true);
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = ay.a(thumbBmp, true);

			com.tencent.mm.sdk.openapi.h.a req = new com.tencent.mm.sdk.openapi.h.a();
			req.a_4 = buildTransaction("img");
			req.d = msg;
			req.e = isFavorite ? 1 : 0;
			api.a(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the whole image as PNG bytes in fileData with a 150 x 150 thumbnail, which is
	 * stretched to a square whatever the image's shape.
	 */
	public void shareAppData(String path, String title, String desc,
			boolean isFavorite) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		try {
			Bitmap origin = BitmapCache.decodeCachedKey(path);
			if (origin == null) {
				InputStream in = new URL(path).openStream();
				origin = BitmapFactory.decodeStream(in);
				in.close();
			}
			if (origin == null) {
				return;
			}
			appdata.fileData = toPngBytes(origin);
			
			appdata.extInfo = "this is ext info";
			WXMediaMessage msg = new WXMediaMessage();
			msg.setThumbImage(Bitmap.createScaledBitmap(origin, THUMB_SIZE,
					THUMB_SIZE, true));
			msg.title = title;
			msg.description = desc;
			msg.mediaObject = appdata;

			// 构造一个Req
			com.tencent.mm.sdk.openapi.h.a req = new com.tencent.mm.sdk.openapi.h.a();
			req.a_4 = buildTransaction("appdata");
			req.d = msg;
			req.e = isFavorite ? 1 : 0;

			api.a(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes as PNG, so the quality argument has no effect and the byte count depends on the
	 * image content.
	 */
	public byte[] toPngBytes(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}
}
