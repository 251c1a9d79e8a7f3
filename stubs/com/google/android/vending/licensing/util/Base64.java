/* Stand-in for the licence library's Base64 decoder, which can't be had here. */
package com.google.android.vending.licensing.util;

public class Base64 {
	/** Decodes standard Base64; throws Base64DecoderException on bad input. */
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
