/*
 * Stand-in for the Google Analytics service's entry point, which can't be had here: it hands out
 * trackers and logs the activity starts and stops it is told of.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, logger);
	}

	public Logger getLogger() {
		return logger;
	}

	public void reportActivityStart(Activity activity) {
		logger.info("activity start " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity) {
		logger.info("activity stop " + activity.getLocalClassName());
	}
}
