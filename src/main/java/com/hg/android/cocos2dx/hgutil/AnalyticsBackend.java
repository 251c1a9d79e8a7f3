/*
 * AnalyticsManager creates a new instance on each init and passes the module's id with every later
 * call, so an implementation keeps any per-module state keyed by that id.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * An analytics service. One instance serves all modules of its type, each call names its module.
 */
public interface AnalyticsBackend {
	/**
	 * Gets the module's whole settings map; if this throws, the module stays unregistered.
	 */
	public void init(String moduleID, HashMap<String, String> backendData);
	public void dispose(String moduleID);
	public void resumeSession(String moduleID);
	public void pauseSession(String moduleID);
	public void logEvent(String moduleID, String eventID);
	public void logEventWithValue(String moduleID, String eventID, int value);
	public void logEventWithParameters(String moduleID, String eventID, HashMap<String, String> parameters);
	public void logEventWithParametersAndValue(String moduleID, String eventID, HashMap<String, String> parameters, int value);
	/**
	 * Starts a timing that endTimedEvent closes when called with the same eventID.
	 */
	public void logTimedEvent(String moduleID, String eventID);
	public void logTimedEventWithParameters(String moduleID, String eventID, HashMap<String, String> parameters);
	public void endTimedEvent(String moduleID, String eventID);
	public void enterView(String moduleID, String viewID);
}
