/* Stand-in for the licence library's Base64DecoderException, which can't be had here. */
package com.google.android.vending.licensing.util;

/** Thrown by Base64.decode for input that is not Base64. */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
