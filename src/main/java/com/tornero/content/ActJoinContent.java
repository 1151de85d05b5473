/*
 * Wraps a single ActJoinItem as its payload on top of the BaseContent fields; the payload is null
 * until set.
 */
package com.tornero.content;

public class ActJoinContent extends BaseContent {
	private ActDetailContent.ActJoinItem data = null;
	
	public ActDetailContent.ActJoinItem getData() {
		return data;
	}

	public void setData(ActDetailContent.ActJoinItem data) {
		this.data = data;
	}

}
