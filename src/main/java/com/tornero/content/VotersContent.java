/*
 * Each voter holds an id, a nickname and an avatar, but only the avatar has a getter; data is null
 * when the reply has no list.
 */
package com.tornero.content;

import java.util.ArrayList;

/**
 * The users who voted a picture up.
 */
public class VotersContent extends BaseContent {
	private ArrayList<Voter> data = null;

	public ArrayList<Voter> getData() {
		return data;
	}

	public static class Voter {
		private String user_id = "";
		private String nickname = "";
		private String avatar = "";

		public String getAvatar() {
			return avatar;
		}
	}
}
