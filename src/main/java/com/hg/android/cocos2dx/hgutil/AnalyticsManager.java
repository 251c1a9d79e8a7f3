/*
 * init builds a fresh backend from a class name by reflection, initialises it, and only then
 * stores it under the module id. Every other call looks the id up in the static map and forwards
 * to that backend with the same id. dispose removes the entry before telling the backend, so calls
 * made through this class after dispose no longer reach it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Routes native calls to AnalyticsBackend instances keyed by module id, one backend per module.
 * Unknown ids are ignored.
 */
public class AnalyticsManager {

	/**
	 * Global: each init overwrites it, so the module initialised last decides.
	 */
	public static boolean enableLogs = false;

	private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();

	/**
	 * A backend that refuses its data throws here, and the module stays unknown.
	 */
	public static void init(String moduleType, String moduleId, HashMap<String, String> backendData) {
		// Reads "analyticsmanager.debug.logs" trimmed and case-insensitively, so " TRUE " gives
		// true and a missing or unreadable value gives false; it is set even when the backend
		// can't be created.
		enableLogs = Utility.getBooleanProperty("analyticsmanager.debug.logs", backendData, true, false);
		AnalyticsBackend backend = createBackend(moduleType);
		if (backend == null) {
			return;
		}
		backend.init(moduleId, backendData);
		// Replaces any backend already stored under this id without disposing it: calling init
		// twice for "m1" leaves the first backend undisposed.
		backends.put(moduleId, backend);
	}

	public static void dispose(String moduleIdentifier) {
		// A second dispose of the same id finds nothing and does nothing.
		AnalyticsBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose(moduleIdentifier);
		}
	}

	public static void resumeSession(String moduleIdentifier) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.resumeSession(moduleIdentifier);
		}
	}

	public static void pauseSession(String moduleIdentifier) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.pauseSession(moduleIdentifier);
		}
	}

	public static void logEvent(String moduleIdentifier, String eventID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logEvent(moduleIdentifier, eventID);
		}
	}

	public static void logEventWithValue(String moduleIdentifier, String eventID, int value) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logEventWithValue(moduleIdentifier, eventID, value);
		}
	}

	public static void logEventWithParameters(String moduleIdentifier, String eventID, HashMap<String, String> parameters) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logEventWithParameters(moduleIdentifier, eventID, parameters);
		}
	}

	public static void logEventWithParametersAndValue(String moduleIdentifier, String eventID, HashMap<String, String> parameters, int value) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logEventWithParametersAndValue(moduleIdentifier, eventID, parameters, value);
		}
	}

	public static void logTimedEvent(String moduleIdentifier, String eventID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logTimedEvent(moduleIdentifier, eventID);
		}
	}

	public static void logTimedEventWithParameters(String moduleIdentifier, String eventID, HashMap<String, String> parameters) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.logTimedEventWithParameters(moduleIdentifier, eventID, parameters);
		}
	}

	public static void endTimedEvent(String moduleIdentifier, String eventID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.endTimedEvent(moduleIdentifier, eventID);
		}
	}

	public static void enterView(String moduleIdentifier, String viewID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.enterView(moduleIdentifier, viewID);
		}
	}

	/**
	 * moduleType must be a fully qualified class name with an accessible no-argument constructor.
	 * Any failure is logged and yields null.
	 */
	private static AnalyticsBackend createBackend(String moduleType) {
		try {
			// A class that isn't an AnalyticsBackend fails the cast with ClassCastException, which
			// is caught too; Errors, such as one from a failing static initialiser, are not
			// Exceptions and propagate.
			return (AnalyticsBackend) Class.forName(moduleType).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
