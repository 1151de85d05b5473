/*
 * Both tokens come from the reply; getAccess_token turns null into an empty string, while
 * getRefresh_token returns null as is.
 */
package com.tornero.content;

/**
 * Renren's reply to an authorization code.
 */
public class RenRenAccessTokenContent extends BaseContent {
	private String access_token = "";
	private String refresh_token = "";

	public String getAccess_token() {
		return access_token == null ? "" : access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
