/* Stand-in for the SponsorPay SDK's interstitial loader, which can't be had here. */
package com.sponsorpay.sdk.android.publisher;

public class InterstitialLoader {

	/** Hears how an interstitial request ended, on the main looper. */
	public interface InterstitialLoadingStatusListener {

		void onNoInterstitialAvailable();

		void onWillShowInterstitial();

		void onInterstitialRequestError();

		void onInterstitialLoadingTimeOut();
	}
}
