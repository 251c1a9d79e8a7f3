package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A banner ad service, created by AdManager from its class name and addressed by module id.
 */
public interface AdBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);
	public void dispose();
	public void requestAd();
	public void startRemoveAdButtonAnimation();
	public void stopRemoveAdButtonAnimation(boolean reenableButton);
	public void setAdVisibility(boolean visibility);
	/** Width of the ad in pixels. */
	public int getAdWidth();
	/** Height of the ad in pixels. */
	public int getAdHeight();
	public void requestOfflineBanner(boolean visibility);
	public void setOfflineBannerVisibility(boolean visibility);
}
