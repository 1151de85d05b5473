// Stand-in for the WeChat SDK's send-message request.
package com.tencent.mm.sdk.openapi;

public class h {
	public static class a {
		/** transaction id */
		public String a_4;
		/** the message */
		public WXMediaMessage d;
		/** scene: 0 a chat, 1 the moments */
		public int e;
	}
}
