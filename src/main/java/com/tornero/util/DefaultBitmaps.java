/*
 * Lazily decodes five bundled drawables, once each, and keeps them in static fields so every
 * caller shares the same Bitmap instance. The getters check only for null, so a caller that
 * recycles a returned bitmap, for example through AppUtils.recycleBitmap, leaves the field holding
 * a recycled bitmap for later callers. IKanApplication.appContext must be set before the first
 * call to any getter.
 */
package com.tornero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tornero.pai.IKanApplication;
import com.tornero.pai.R;

public class DefaultBitmaps {
	private static Bitmap avatarNullBitmap = null;
	private static Bitmap picDefault1Bitmap = null;
	private static Bitmap picDefault2Bitmap = null;
	private static Bitmap picDefault3Bitmap = null;
	private static Bitmap picDefault4Bitmap = null;

	/**
	 * 获取公共的“空的头像”图片
	 */
	public static Bitmap getAvatarNullBitmap() {
		// Decodes on the first call only; later calls return the cached instance.
		if (null == avatarNullBitmap) {
			avatarNullBitmap = BitmapFactory.decodeResource(
					IKanApplication.appContext.getResources(),
					R.drawable.avatar_null);
		}
		return avatarNullBitmap;
	}

	/**
	 * 获取默认图片 pic_default_1
	 */
	public static Bitmap getPicDefault1Bitmap() {
		if (null == picDefault1Bitmap) {
			picDefault1Bitmap = BitmapFactory.decodeResource(
					IKanApplication.appContext.getResources(),
					R.drawable.pic_default_1);
		}
		return picDefault1Bitmap;
	}

	/**
	 * 获取默认图片 pic_default_2
	 */
	public static Bitmap getPicDefault2Bitmap() {
		if (null == picDefault2Bitmap) {
			picDefault2Bitmap = BitmapFactory.decodeResource(
					IKanApplication.appContext.getResources(),
					R.drawable.pic_default_2);
		}
		return picDefault2Bitmap;
	}

	/**
	 * 获取默认图片 pic_default_3
	 */
	public static Bitmap getPicDefault3Bitmap() {
		if (null == picDefault3Bitmap) {
			picDefault3Bitmap = BitmapFactory.decodeResource(
					IKanApplication.appContext.getResources(),
					R.drawable.pic_default_3);
		}
		return picDefault3Bitmap;
	}

	/**
	 * 获取默认图片 pic_default_4
	 */
	public static Bitmap getPicDefault4Bitmap() {
		if (null == picDefault4Bitmap) {
			picDefault4Bitmap = BitmapFactory.decodeResource(
					IKanApplication.appContext.getResources(),
					R.drawable.pic_default_4);
		}
		return picDefault4Bitmap;
	}
}
