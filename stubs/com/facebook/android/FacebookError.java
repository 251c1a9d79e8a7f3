/* Stand-in for the older Facebook SDK's service error; the service can't be had here. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private final int errorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
