/*
 * A parsed page of comments: data holds one CommentContentData per comment, each with its author,
 * an optional reply target, the text, a display time and a microtime stamp, plus a nested params
 * object with a sub type.
 */
package com.tornero.content;

import java.util.ArrayList;

/**
 * A page of a picture's comments, newest first.
 */
public class CommentContent extends BaseContent {
	/**
	 * Stays null when the reply has no data key, so callers must check it before iterating.
	 */
	private ArrayList<CommentContentData> data = null;

	public ArrayList<CommentContentData> getData() {
		return data;
	}

	/**
	 * Fields are named after the JSON keys and start as empty strings, so an absent key reads as
	 * "", while an explicit JSON null still yields null.
	 */
	public static class CommentContentData {
		private String id = "";
		private String user_id = "";
		private String nickname = "";
		private String avatar = "";
		private String to_user_id = "";
		private String to_user_name = "";
		private String to_user_avatar = "";
		private String content = "";
		private String type = "";
		private String create_text = "";
		/**
		 * It has no setter, so it holds only the parsed value or the empty default.
		 */
		private String created_microtime = "";
		/**
		 * Null unless the reply or setParams supplies one.
		 */
		private CommentContentParams params = null;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		/** Never null, so callers can compare it directly. */
		public String getTo_user_id() {
			return to_user_id == null ? "" : to_user_id;
		}

		public void setTo_user_id(String to_user_id) {
			this.to_user_id = to_user_id;
		}

		public String getTo_user_name() {
			return to_user_name;
		}

		public void setTo_user_name(String to_user_name) {
			this.to_user_name = to_user_name;
		}

		public void setTo_user_avatar(String to_user_avatar) {
			this.to_user_avatar = to_user_avatar;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getCreate_text() {
			return create_text;
		}

		public void setCreate_text(String create_text) {
			this.create_text = create_text;
		}

		public String getCreated_microtime() {
			return created_microtime;
		}

		public void setParams(CommentContentParams params) {
			this.params = params;
		}

		public static class CommentContentParams {
			private String sub_type = "";

			public void setSub_type(String sub_type) {
				this.sub_type = sub_type;
			}
		}
	}
}
