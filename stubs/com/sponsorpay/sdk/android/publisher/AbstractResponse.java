/* Stand-in for the SponsorPay SDK's server response, which can't be had here. */
package com.sponsorpay.sdk.android.publisher;

/**
 * An answer of the offer service; an error carries its message.
 */
public class AbstractResponse {

	private final String errorMessage;

	public AbstractResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
