package com.hg.android.cocos2dx.hgutil;

import android.content.res.Resources;

import com.hg.android.cocos2dx.hgext.Main;

/**
 * The game's build settings, shipped as resources (res/values/configuration.xml). They are read
 * through Main, which exists before any child activity.
 */
public class Configuration {

	private static Resources resources() {
		return Main.getInstance().getResources();
	}

	public static boolean hasFacebook() {
		return resources().getBoolean(R.bool.configuration_has_facebook);
	}

	/** True when the game may let the screen sleep; by default it is kept on. */
	public static boolean getOverrideSleepMode() {
		return resources().getBoolean(R.bool.configuration_override_sleep_mode);
	}

	/** The page the offline banner opens; "none" disables the click. */
	public static String getOfflineBannerUrl() {
		return resources().getString(R.string.configuration_offline_banner_url);
	}
}
