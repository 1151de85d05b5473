/*
 * Holds a user's own id, nickname, avatar and session token, a new_user value, and four groups of
 * token, secret, uid and nickname for linked accounts, all as Strings behind plain getter and
 * setter pairs. No method reads another field, so calls can come in any order and each setter
 * replaces just its one value. Every setter stores what it is given unchanged, null included, and
 * only some getters turn a stored null back into an empty String.
 */
package com.tornero.content;

/**
 * Data class for user info. Maintains user data such as user id and token.
 * <br><br>
 * Also keeps the token, secret, uid and nickname of linked Sina Weibo,
 * Tencent Weibo, QQ and Renren accounts. Unset values default to empty Strings.
 */
public class UserProfile extends BaseContent {
	
	/**
	 * Each field starts as an empty String, so a freshly built profile reads "" from every getter
	 * until a setter runs.
	 */
	private String id = "";
	private String nickname = "";
	private String avatar = "";
	private String sina_weibo_token = "";
	private String sina_nickname = "";
	private String sina_uid = "";
	private String sina_weibo_secret = "";
	private String tencent_weibo_token = "";
	private String tencent_nickname = "";
	private String tencent_uid = "";
	private String tencent_weibo_secret = "";
	private String qq_token = "";
	private String qq_nickname = "";
	private String qq_uid = "";
	private String qq_secret = "";
	private String renren_token = "";
	private String renren_nickname = "";
	private String renren_uid = "";
	private String renren_secret = "";
	private String token = "";
	private String new_user = "";
	
	/**
	 * Returns the field as stored: after setId(null) this gives null, not "".
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getSina_weibo_token() {
		return sina_weibo_token;
	}
	public void setSina_weibo_token(String sina_weibo_token) {
		this.sina_weibo_token = sina_weibo_token;
	}
	public String getSina_nickname() {
		// After setSina_nickname(null) this returns "" instead of null; the getters written with
		// the same ternary follow this rule.
		return sina_nickname == null ? "" : sina_nickname;
	}
	public void setSina_nickname(String sina_nickname) {
		this.sina_nickname = sina_nickname;
	}
	public String getSina_uid() {
		return sina_uid == null ? "" : sina_uid;
	}
	public void setSina_uid(String sina_uid) {
		this.sina_uid = sina_uid;
	}
	public String getSina_weibo_secret() {
		return sina_weibo_secret == null ? "" : sina_weibo_secret;
	}
	public void setSina_weibo_secret(String sina_weibo_secret) {
		this.sina_weibo_secret = sina_weibo_secret;
	}
	public String getTencent_weibo_token() {
		return tencent_weibo_token == null ? "" : tencent_weibo_token;
	}
	public void setTencent_weibo_token(String tencent_weibo_token) {
		this.tencent_weibo_token = tencent_weibo_token;
	}
	public String getTencent_nickname() {
		return tencent_nickname == null ? "" : tencent_nickname;
	}
	public void setTencent_nickname(String tencent_nickname) {
		this.tencent_nickname = tencent_nickname;
	}
	public String getTencent_uid() {
		return tencent_uid == null ? "" : tencent_uid;
	}
	public void setTencent_uid(String tencent_uid) {
		this.tencent_uid = tencent_uid;
	}
	/**
	 * Unlike the three tencent getters above, this one has no null check, so a secret set to null
	 * reads back as null.
	 */
	public String getTencent_weibo_secret() {
		return tencent_weibo_secret;
	}
	public void setTencent_weibo_secret(String tencent_weibo_secret) {
		this.tencent_weibo_secret = tencent_weibo_secret;
	}
	public String getQq_token() {
		return qq_token == null ? "" : qq_token;
	}
	public void setQq_token(String qq_token) {
		this.qq_token = qq_token;
	}
	public String getQq_nickname() {
		return qq_nickname == null ? "" : qq_nickname;
	}
	public void setQq_nickname(String qq_nickname) {
		this.qq_nickname = qq_nickname;
	}
	public String getQq_uid() {
		return qq_uid == null ? "" : qq_uid;
	}
	public void setQq_uid(String qq_uid) {
		this.qq_uid = qq_uid;
	}
	/**
	 * No null check here, while the other three qq getters map null to "".
	 */
	public String getQq_secret() {
		return qq_secret;
	}
	public void setQq_secret(String qq_secret) {
		this.qq_secret = qq_secret;
	}
	/**
	 * The renren token and secret getters return the field as stored; the renren nickname and uid
	 * getters map null to "".
	 */
	public String getRenren_token() {
		return renren_token;
	}
	public void setRenren_token(String renren_token) {
		this.renren_token = renren_token;
	}
	public String getRenren_nickname() {
		return renren_nickname == null ? "" : renren_nickname;
	}
	public void setRenren_nickname(String renren_nickname) {
		this.renren_nickname = renren_nickname;
	}
	public String getRenren_uid() {
		return renren_uid == null ? "" : renren_uid;
	}
	public void setRenren_uid(String renren_uid) {
		this.renren_uid = renren_uid;
	}
	public String getRenren_secret() {
		return renren_secret;
	}
	public void setRenren_secret(String renren_secret) {
		this.renren_secret = renren_secret;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * No null check, so setToken(null) makes this return null.
	 */
	public String getToken() {
		return token;
	}
	public String getNew_user() {
		// new_user is kept as a String, and a stored null reads back as "".
		return new_user == null ? "" : new_user;
	}
	public void setNew_user(String new_user) {
		this.new_user = new_user;
	}

}
