package com.tornero.oauth;

import com.tornero.net.WebApi;

/**
 * Renren's OAuth 2 settings.
 */
public class RenrenOAuthConfig {
	public static final String CLIENT_ID = "YOUR_RENREN_APP_KEY";
	public static final String REDIRECT_URI = "http://app.example/renren";

	/** The provider's authorize page; it redirects to REDIRECT_URI with the token in the fragment. */
	public static String getAuthorizeUrl() {
		// Asks for an authorization code, which fetchRenrenToken later trades for tokens. The
		// parameters are concatenated as written.
		return WebApi.base() + "oauth/renren/authorize?client_id=" + CLIENT_ID + "&response_type=code&redirect_uri="
				+ REDIRECT_URI;
	}
}
