/*
 * Holds seven string fields with getters and setters, which every content class that extends it
 * inherits beneath its own payload.
 */
package com.tornero.content;

public class BaseContent {
	/**
	 * All seven start as empty strings, but the setters store whatever they are given, including
	 * null.
	 */
	private String result = "";
	private String errorcode = "";
	private String save = "";
	private String sina_weibo_valid = "";
	private String tencent_weibo_valid = "";
	private String renren_valid = "";
	private String qq_valid = "";
	
	public String getResult() {
		// Only result, errorcode and save map a stored null to an empty string; the four *_valid
		// getters return null as stored.
		return result == null ? "" : result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getErrorcode() {
		return errorcode == null ? "" : errorcode;
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
	public String getSave() {
		return save == null ? "" : save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public String getSina_weibo_valid() {
		return sina_weibo_valid;
	}
	public void setSina_weibo_valid(String sina_weibo_valid) {
		this.sina_weibo_valid = sina_weibo_valid;
	}
	public String getTencent_weibo_valid() {
		return tencent_weibo_valid;
	}
	public void setTencent_weibo_valid(String tencent_weibo_valid) {
		this.tencent_weibo_valid = tencent_weibo_valid;
	}
	public String getRenren_valid() {
		return renren_valid;
	}
	public void setRenren_valid(String renren_valid) {
		this.renren_valid = renren_valid;
	}
	public String getQq_valid() {
		return qq_valid;
	}
	public void setQq_valid(String qq_valid) {
		this.qq_valid = qq_valid;
	}
	
}
