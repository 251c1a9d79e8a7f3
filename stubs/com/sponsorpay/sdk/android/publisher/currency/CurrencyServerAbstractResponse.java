/* Stand-in for the SponsorPay SDK's currency server response, which can't be had here. */
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public class CurrencyServerAbstractResponse extends AbstractResponse {

	public CurrencyServerAbstractResponse(String errorMessage) {
		super(errorMessage);
	}
}
