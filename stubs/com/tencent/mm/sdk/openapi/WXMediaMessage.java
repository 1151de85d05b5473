// Stand-in for the WeChat SDK's media message.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.ay;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public void setThumbImage(Bitmap thumb) {
		thumbData = ay.a(thumb, false);
	}
}
