/*
 * Stand-in for the Google Analytics service's tracker, which can't be had here: it adds its
 * screen name to each hit it is sent and logs the hit with its tracking id instead of uploading it.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final Logger logger;
	private String screenName;

	Tracker(String trackingId, Logger logger) {
		this.trackingId = trackingId;
		this.logger = logger;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		if (screenName != null) {
			hit.put("screen", screenName);
		}
		logger.info(trackingId + " " + hit);
	}
}
