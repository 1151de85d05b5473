/*
 * Holds a DataWrapper of setting strings, and saveToLocal copies them into AppPreferences. Each of
 * four flags is stored only when it is non-empty, after conversion by AppPreferences.isFlagTrue.
 * Then the start and end times are each split into an hour and a minute and stored.
 */
package com.tornero.content;

import com.tornero.base.AppPreferences;

public class UserConfigContent extends BaseContent {
	/**
	 * All seven strings default to empty, which saveToLocal reads as leaving the matching flag
	 * preference unchanged.
	 */
	public static class DataWrapper {
		
		private String created = "";
		private String send_date_start = "";
		private String send_date_end = "";
		private String vote_up = "";
		private String comment = "";
		private String follow = "";
		private String chat = "";
		public String getChat() {
			return chat ;
		}
		public void setChat(String chat) {
			this.chat = chat;
		}
		public String getFollow() {
			return follow ;
		}
		public void setFollow(String follow) {
			this.follow = follow;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getVote_up() {
			return vote_up;
		}
		public void setVote_up(String vote_up) {
			this.vote_up = vote_up;
		}
		public String getSend_date_end() {
			return send_date_end;
		}
		public void setSend_date_end(String send_date_end) {
			this.send_date_end = send_date_end;
		}
		public String getSend_date_start() {
			return send_date_start;
		}
		public void setSend_date_start(String send_date_start) {
			this.send_date_start = send_date_start;
		}
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
	}
	/**
	 * Null until setData is called; saveToLocal dereferences it without a check.
	 */
	private DataWrapper data;
	
	public void setData(DataWrapper data) {
		this.data = data;
	}
	public DataWrapper getData() {
		return data;
	}
	
	public void saveToLocal() {
		// An empty flag skips the write, so the preference keeps its previous value.
		if (!data.getChat().equals("")) {
			AppPreferences.setNewMessageNotify(AppPreferences.isFlagTrue(data.getChat()));
		}
		if (!data.getFollow().equals("")) {
			AppPreferences.setAttentionMeNotify(AppPreferences.isFlagTrue(data.getFollow()));
		}
		if (!data.getComment().equals("")) {
			AppPreferences.setCommentReplyNotify(AppPreferences.isFlagTrue(data.getComment()));
		}
		if (!data.getVote_up().equals("")) {
			AppPreferences.setVoteUpNotify(AppPreferences.isFlagTrue(data.getVote_up()));
		}
		// For a start of "22:30" and an end of "07:15", the hours 22 and 7 are stored first, then
		// the minutes 30 and 15. On a missing colon or a non-number the exception is printed, and
		// setters already run stay applied: an end of "7" stores both hours and the start minute,
		// then stops.
		try {
			// times arrive as "HH:mm"
			String[] startArray = data.getSend_date_start().split(":");
			String[] endArray = data.getSend_date_end().split(":");
			AppPreferences.setNotificationStartHour(Integer.parseInt(startArray[0]));
			AppPreferences.setNotificationEndHour(Integer.parseInt(endArray[0]));
			AppPreferences.setNotificationStartMinute(Integer.parseInt(startArray[1]));
			AppPreferences.setNotificationEndMinute(Integer.parseInt(endArray[1]));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
