/* Stand-in for the licence library's LicenseCheckerCallback, which can't be had here. */
package com.google.android.vending.licensing;

/** Hears the licence server's answer to LicenseChecker.checkAccess. */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
