/*
 * Stand-in for the licence library's LicenseChecker, which can't be had here. The licence server
 * can't be reached, so it always refuses: every check answers dontAllow with the not-licensed
 * reason, later on the main looper.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	/** Reason of the server's refusal: the app is not licensed. */
	private static final int NOT_LICENSED = 561;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}
}
