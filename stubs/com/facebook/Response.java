// Stand-in for the Facebook SDK 3.x Response: a plain sign-in stand-in, no network.
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	/** null when the request went through. */
	public String getError() {
		return error;
	}
}
