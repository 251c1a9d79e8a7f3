/* Stand-in for the SponsorPay SDK's advertiser call, which can't be had here. */
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

/**
 * Reports the app's install to the offer service, once per app id.
 */
public class SponsorPayAdvertiser {

	public static void register(Context context, String appId) {
		context.getSharedPreferences("SponsorPayAdvertiserState", 0).edit().putBoolean(appId, true).apply();
	}
}
