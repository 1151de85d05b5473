/*
 * Checked exception carrying a message, an optional cause and an HTTP status. statusCode stays -1
 * unless one of the two status-taking constructors is used, so -1 marks failures that had no HTTP
 * status.
 */
package com.tornero.net;

public class HttpStatusException extends Exception {
	private int statusCode = -1;
	
	public HttpStatusException(Exception e) {
		super(e);
	}
	
	public HttpStatusException(String message) {
		super(message);
	}
	
	public HttpStatusException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}
	
	public HttpStatusException(String message, Exception e) {
		super(message, e);
	}

	public HttpStatusException(String message, Exception e, int statusCode) {
		super(message, e);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
}
