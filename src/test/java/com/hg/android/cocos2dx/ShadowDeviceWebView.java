package com.hg.android.cocos2dx;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView allows file access from the start; on a device an app that targets SDK 30
 * or later gets it refused until the app allows it.
 */
@Implements(WebView.class)
public class ShadowDeviceWebView extends ShadowWebView {

	private final WebSettings settings = new RoboWebSettings();

	{
		settings.setAllowFileAccess(false);
	}

	@Implementation
	@Override
	protected WebSettings getSettings() {
		return settings;
	}
}
