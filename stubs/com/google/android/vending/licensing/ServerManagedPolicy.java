/*
 * Stand-in for the licence library's ServerManagedPolicy, which can't be had here. Its server
 * always refuses, so there is no answer to keep.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
