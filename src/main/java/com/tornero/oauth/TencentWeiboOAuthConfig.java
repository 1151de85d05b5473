package com.tornero.oauth;

import com.tornero.net.WebApi;
import com.tornero.util.AppUtils;

/**
 * Tencent Weibo's OAuth 2 settings.
 */
public class TencentWeiboOAuthConfig {
	public static final String CLIENT_ID = "YOUR_TENCENT_APP_KEY";
	public static final String REDIRECT_URI = "http://app.example/";

	/** The provider's authorize page; it redirects to REDIRECT_URI with the token in the fragment. */
	public static String getAuthorizeUrl() {
		return WebApi.base() + "oauth/tencent/authorize?client_id=" + CLIENT_ID + "&response_type=token&redirect_uri="
				+ REDIRECT_URI;
	}

	/** Stores the token of a Tencent callback fragment for the login task (AppUtils.tencentTokenCache). */
	public static boolean saveTokens(String fragment) {
		// Reuses WeiboOAuthConfig's parsing. The open id is read under the key "openid" and the
		// token lands in Tencent's own cache. Returns what WeiboOAuthConfig.saveTokens reports.
		return WeiboOAuthConfig.saveTokens(fragment, "openid", AppUtils.tencentTokenCache);
	}
}
