package com.solmevia.utility;

/**
 * One name and value of a form post.
 */
public class Parameter {
	private String name;
	private String value;

	/**
	 * Values are kept as given; WebApi.post swaps null values for an empty string before building
	 * these.
	 */
	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
