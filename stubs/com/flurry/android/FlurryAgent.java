/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent, which can't be had here. It keeps the
 * session's settings, starts and ends sessions, and keeps each event with its parameters and
 * timing; instead of sending them, it logs them (tag "FlurryAgent") as its settings allow.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;
	private static boolean logEvents;
	private static int logLevel = Log.WARN;
	private static long continueSessionMillis = 10000;
	private static boolean captureUncaughtExceptions;

	/** Key of the running session, null while none runs. */
	private static String sessionKey;
	private static String lastKey;
	private static long sessionEnded;
	/** Events of the current session, and the start times of its open timed events. */
	private static final List<String> events = new ArrayList<String>();
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void setContinueSessionMillis(long millis) {
		continueSessionMillis = millis;
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		captureUncaughtExceptions = capture;
	}

	/** A session started again with the same key within the continue time continues the last one. */
	public static void onStartSession(Context context, String apiKey) {
		boolean continued = apiKey.equals(lastKey) && SystemClock.uptimeMillis() - sessionEnded < continueSessionMillis;
		if (!continued) {
			events.clear();
			timedEvents.clear();
		}
		sessionKey = apiKey;
		lastKey = apiKey;
		log(Log.INFO, (continued ? "continue session " : "start session ") + apiKey
				+ " (continue " + continueSessionMillis + " ms, capture exceptions " + captureUncaughtExceptions + ")");
	}

	public static void onEndSession(Context context) {
		if (sessionKey != null) {
			log(Log.INFO, "end session " + sessionKey + " after " + events.size() + " events");
			sessionKey = null;
			sessionEnded = SystemClock.uptimeMillis();
		}
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null, false);
	}

	public static void logEvent(String eventId, boolean timed) {
		logEvent(eventId, null, timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	/** Events outside a session are dropped. */
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (sessionKey == null) {
			log(Log.WARN, "no session, event dropped: " + eventId);
			return;
		}
		String event = eventId + (parameters == null ? "" : " " + new HashMap<String, String>(parameters)) + (timed ? " timed" : "");
		events.add(event);
		if (timed) {
			timedEvents.put(eventId, SystemClock.uptimeMillis());
		}
		if (logEvents) {
			log(Log.INFO, "event " + event);
		}
	}

	public static void endTimedEvent(String eventId) {
		Long start = timedEvents.remove(eventId);
		if (start != null && logEvents) {
			log(Log.INFO, "end timed event " + eventId + " after " + (SystemClock.uptimeMillis() - start) + " ms");
		}
	}

	private static void log(int level, String message) {
		if (logEnabled && level >= logLevel) {
			Log.println(level, TAG, message);
		}
	}
}
