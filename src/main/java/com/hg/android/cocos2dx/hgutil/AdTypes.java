package com.hg.android.cocos2dx.hgutil;

/**
 * Types shared by AdManager and its backends.
 */
public class AdTypes {

	/**
	 * Ordinals are passed to native code as error types, so the order must not change. It is the
	 * order hgext.AdManager reports.
	 */
	public enum AdErrors {
		AD_ERROR_NO_ERROR,
		AD_ERROR_NO_IDENTIFIER,
		AD_ERROR_NETWORK,
		AD_ERROR_NO_FILL,
		AD_ERROR_INVALID_REQUEST,
		AD_ERROR_UNKNOWN
	}

	/** The banner size a backend chose. */
	public enum AdType {
		AD_TYPE_BANNER,
		AD_TYPE_TABLET,
		AD_TYPE_LEADERBOARD
	}
}
