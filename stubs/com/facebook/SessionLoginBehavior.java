/* Stand-in for the Facebook SDK's login behaviours; the service can't be had here. */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SUPPRESS_SSO
}
