// Stand-in for the WeChat SDK's API interface: registers the app and sends requests to WeChat.
package com.tencent.mm.sdk.openapi;

public interface e {
	/** Registers the app id with WeChat; false when it cannot be registered. */
	boolean a(String appId);

	/** Sends a request to WeChat; false when WeChat cannot take it. */
	boolean a(h.a request);
}
