/*
 * Stand-in for the Google Analytics service's logger, which can't be had here: it writes to the
 * log, tag GoogleAnalytics, what its level lets through.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

	/** 0 verbose, 1 info, 2 warning, 3 error; messages here are info. */
	private int level = 2;

	public void setLogLevel(int level) {
		this.level = level;
	}

	void info(String message) {
		if (level <= 1) {
			Log.i("GoogleAnalytics", message);
		}
	}
}
