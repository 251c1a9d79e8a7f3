/* Stand-in for the older AdMob SDK's ad listener, which can't be had here. */
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

/**
 * Hears the events of an ad, on the main looper.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);
}
