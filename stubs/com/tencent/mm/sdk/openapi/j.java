// Stand-in for the WeChat SDK's API factory. The API it makes hands each request to the WeChat
// app as an Intent carrying the message; with no WeChat app installed, starting it fails and the
// send answers false.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class j {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND";

	/**
	 * checkSignature is ignored here, whereas the WeChat SDK then verifies the installed WeChat
	 * app's signature.
	 */
	public static e a(final Context context, final String appId, final boolean checkSignature) {
		return new e() {
			private String registered = null;

			@Override
			public boolean a(String id) {
				if (id == null || id.length() == 0) {
					return false;
				}
				registered = id;
				return true;
			}

			@Override
			public boolean a(h.a request) {
				if (registered == null || request == null || request.d == null) {
					return false;
				}
				Intent intent = new Intent(ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appId", registered);
				intent.putExtra("transaction", request.a_4);
				intent.putExtra("scene", request.e);
				intent.putExtra("title", request.d.title);
				intent.putExtra("description", request.d.description);
				intent.putExtra("thumbData", request.d.thumbData);
				intent.putExtra("mediaType", request.d.mediaObject == null ? null
						: request.d.mediaObject.getClass().getSimpleName());
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
