/*
 * Carries a list of MessageBoxItemContent entries plus three unread-count strings on top of the
 * BaseContent fields.
 */
package com.tornero.content;

import java.util.ArrayList;

public class MessageBoxContent extends BaseContent {
	private String not_read = "";
	private String not_read_by_time = "";
	/**
	 * Unlike the other two counts this starts null; getTotal_not_read maps that null to an empty
	 * string.
	 */
	private String total_not_read;
	/**
	 * Starts as an empty list, so getData returns an empty list, not null, until setData replaces
	 * it.
	 */
	private ArrayList<MessageBoxItemContent> data = new ArrayList<MessageBoxItemContent>();
	
	public String getNot_read() {
		return not_read;
	}
	public void setNot_read(String not_read) {
		this.not_read = not_read;
	}
	public String getNot_read_by_time() {
		return not_read_by_time;
	}
	public void setNot_read_by_time(String not_read_by_time) {
		this.not_read_by_time = not_read_by_time;
	}
	public String getTotal_not_read() {
		return total_not_read == null ? "" : total_not_read;
	}
	public void setTotal_not_read(String total_not_read) {
		this.total_not_read = total_not_read;
	}
	public ArrayList<MessageBoxItemContent> getData() {
		return data;
	}
	public void setData(ArrayList<MessageBoxItemContent> data) {
		this.data = data;
	}
}
