// Stand-in for the Sina Weibo SDK's authorization object; the app only declares a field of it.
package com.weibo.sdk.android;

public class b_2 {
}
