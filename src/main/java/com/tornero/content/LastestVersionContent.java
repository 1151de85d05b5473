package com.tornero.content;

/**
 * The newest version of the app that the server offers.
 */
public class LastestVersionContent extends BaseContent {
	private String version = "";
	/**
	 * Kept as text. fetchLatestVersion sends the installed code as a decimal string.
	 */
	private String version_code = "";
	/**
	 * The raw server text; it is not parsed into a boolean.
	 */
	private String force_update = "";
	private String notice = "";

	public String getVersion() {
		return version;
	}

	public String getVersion_code() {
		return version_code;
	}

	public String getForce_update() {
		return force_update;
	}

	public String getNotice() {
		return notice;
	}
}
