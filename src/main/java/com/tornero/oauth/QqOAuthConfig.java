package com.tornero.oauth;

import com.tornero.net.WebApi;

/**
 * QQ's OAuth 2 settings.
 */
public class QqOAuthConfig {
	public static final String CLIENT_ID = "YOUR_QQ_APP_KEY";
	public static final String REDIRECT_URI = "http://www.callback.example/";

	/** The provider's authorize page; it redirects to REDIRECT_URI with the token in the fragment. */
	public static String getAuthorizeUrl() {
		// Built by concatenation, so CLIENT_ID and REDIRECT_URI appear in the URL exactly as
		// written.
		return WebApi.base() + "oauth/qq/authorize?client_id=" + CLIENT_ID + "&response_type=token&redirect_uri="
				+ REDIRECT_URI;
	}
}
