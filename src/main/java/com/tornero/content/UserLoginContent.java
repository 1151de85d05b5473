/*
 * Carries a UserProfile as its payload on top of the BaseContent fields; it is null until set.
 */
package com.tornero.content;

public class UserLoginContent extends BaseContent {
	private UserProfile data;
	
	public void setData(UserProfile data) {
		this.data = data;
	}
	public UserProfile getData() {
		return data;
	}
}
