package com.hg.android.cocos2dx.hgutil;

/**
 * Types shared by InterstitialManager and its backends.
 */
public class InterstitialTypes {

	/**
	 * Ordinals are passed to native code as error types, so the order must not change. It is the
	 * order of AdTypes.AdErrors.
	 */
	public enum InterstitialErrors {
		INTERSTITIAL_ERROR_NO_ERROR,
		INTERSTITIAL_ERROR_NO_IDENTIFIER,
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_NO_FILL,
		INTERSTITIAL_ERROR_INVALID_REQUEST,
		INTERSTITIAL_ERROR_UNKNOWN
	}
}
