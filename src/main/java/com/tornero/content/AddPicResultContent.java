package com.tornero.content;

/**
 * The reply to a picture upload: the new picture.
 */
public class AddPicResultContent extends BaseContent {
	/**
	 * Null until Gson fills it from the reply's data field.
	 */
	private ActDetailContent.ActJoinItem data = null;

	public ActDetailContent.ActJoinItem getData() {
		return data;
	}
}
