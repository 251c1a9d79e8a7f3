/* Stand-in for the SponsorPay SDK's coin delta response, which can't be had here. */
package com.sponsorpay.sdk.android.publisher.currency;

/**
 * The coins earned since the last request.
 */
public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {

	private final double deltaOfCoins;

	public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
		super(null);
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
