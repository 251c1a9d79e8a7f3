/*
 * Stand-in for the licence library's AESObfuscator, which can't be had here. Nothing is stored,
 * so nothing is obfuscated.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
