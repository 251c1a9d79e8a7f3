/*
 * Stand-in for the AdMob SDK's ad listener, which can't be had here. An ad view or interstitial
 * tells it what happened to its ad, always on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	/** errorCode is one of AdRequest's ERROR_CODE_* constants. */
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
