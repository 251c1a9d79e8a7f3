/* Stand-in for the older Facebook SDK's dialog error; the service can't be had here. */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
