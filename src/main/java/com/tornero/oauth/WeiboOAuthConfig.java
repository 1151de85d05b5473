package com.tornero.oauth;

import com.tornero.net.WebApi;
import com.tornero.util.AppUtils;

import java.util.Map;

/**
 * Sina Weibo's OAuth 2 settings.
 */
public class WeiboOAuthConfig {
	/**
	 * The value is sent as client_id in getAuthorizeUrl unchanged, so it must already be URL-safe.
	 */
	public static final String CLIENT_ID = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URI = "http://app.example/";

	/** The provider's authorize page; it redirects to REDIRECT_URI with the token in the fragment. */
	public static String getAuthorizeUrl() {
		return WebApi.base() + "oauth/sina/authorize?client_id=" + CLIENT_ID + "&response_type=token&redirect_uri="
				+ REDIRECT_URI;
	}

	/** Stores the token of a Sina callback fragment for the login task (AppUtils.sinaTokenCache). */
	public static boolean saveTokens(String fragment) {
		// For Sina the value of "uid" is what is stored as the secret.
		return saveTokens(fragment, "uid", AppUtils.sinaTokenCache);
	}

	/**
	 * Stores the token of a callback fragment ("TOKEN&expires_in=..&key=..") in the cache where the
	 * login task reads it: the token as oauth_token, the key's value as oauth_token_secret. False
	 * without a token.
	 */
	static boolean saveTokens(String fragment, String secretKey, Map<String, String> cache) {
		// "abc&expires_in=60&uid=42" gives token "abc" and secret "42". An empty fragment still
		// splits to [""], so parts[0] always exists.
		String[] parts = fragment.split("&");
		if (parts[0].length() == 0) {
			return false;
		}
		String secret = "";
		// If the key appears twice the last one wins. Without it the secret stays "".
		for (String part : parts) {
			if (part.startsWith(secretKey + "=")) {
				secret = part.substring(secretKey.length() + 1);
			}
		}
		// Cleared first so no token or secret from an earlier sign-in survives.
		cache.clear();
		cache.put("oauth_token", parts[0]);
		cache.put("oauth_token_secret", secret);
		return true;
	}
}
