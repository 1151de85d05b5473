/*
 * Holds the reply to a share upload as seven string fields with plain getters and setters that do
 * no checking. A field that is never set keeps its initial value, so callers can compare values
 * without a null test unless null was passed to a setter.
 */
package com.tornero.xml;

/**
 * The reply to a share upload, as ShareResultParser reads it; every field starts as "".
 */
public class ShareResult {
	private String result = "";
	private String save = "";
	/**
	 * The sync flags are kept as text; this class does no conversion to booleans.
	 */
	private String syncSinaWeibo = "";
	private String syncTencentWeibo = "";
	private String reviewId = "";
	private String fileUrl = "";
	private String createdMicrotime = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getSyncSinaWeibo() {
		return syncSinaWeibo;
	}

	public void setSyncSinaWeibo(String syncSinaWeibo) {
		this.syncSinaWeibo = syncSinaWeibo;
	}

	public String getSyncTencentWeibo() {
		return syncTencentWeibo;
	}

	public void setSyncTencentWeibo(String syncTencentWeibo) {
		this.syncTencentWeibo = syncTencentWeibo;
	}

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getCreatedMicrotime() {
		return createdMicrotime;
	}

	public void setCreatedMicrotime(String createdMicrotime) {
		this.createdMicrotime = createdMicrotime;
	}
}
