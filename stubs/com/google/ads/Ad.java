/* Stand-in for the older AdMob SDK's ad interface, which can't be had here. */
package com.google.ads;

/**
 * An ad that reports to an AdListener: a banner view or an interstitial.
 */
public interface Ad {
}
