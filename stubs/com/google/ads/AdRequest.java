/* Stand-in for the older AdMob SDK's ad request, which can't be had here. */
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * One request for an ad. A request with a publisher id is filled; one without is invalid.
 */
public class AdRequest {

	/** Test device id that stands for any emulator, as this host is. */
	public static final String TEST_EMULATOR = "emulator";

	public enum ErrorCode {
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	/** True when test ads are asked for on this device. */
	boolean test = false;

	public void addTestDevice(String device) {
		test |= TEST_EMULATOR.equals(device);
	}

	/** The error a request for this publisher id fails with, or null when it is filled. */
	static ErrorCode check(String publisherId) {
		return (publisherId == null || publisherId.length() == 0) ? ErrorCode.INVALID_REQUEST : null;
	}

	/** Answers arrive later on the main looper, as from the ad server. */
	static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
