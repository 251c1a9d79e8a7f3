/*
 * Thin static wrappers over FlurryAgent start and end analytics sessions and log plain,
 * parameterised or timed events, alongside a lazily created singleton. startFlurrySession sets
 * logging and crash capture, then opens the session with the activity context. endFlurrySession
 * closes the session with a context obtained the same way.
 */
package com.hg.android.cocos2dx.hgext;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FlurryManager {
	
	private final static boolean enableDebug = false;
	private static FlurryManager sharedInstance = null;

	/**
	 * Goes through sharedInstance first, so disposing with no instance creates one and then clears
	 * it.
	 */
	public static void dispose() {
		FlurryManager.sharedInstance().disposeInstance();
	}
	
	/*
	 * Private Implementation
	 */
	private void disposeInstance() {
		FlurryManager.sharedInstance = null;
	}

	public static void endFlurrySession() {
		Context context = Cocos2dxActivity.getContext();
		
		FlurryAgent.onEndSession(context);
	}
	
	public static void endTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}
	
	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

	/**
	 * An event logged with timed set to true stays open until endTimedEvent is called with the
	 * same eventId.
	 */
	public static void logEvent(String eventId, boolean timed) {
		FlurryAgent.logEvent(eventId, timed);
	}

	public static void logEvent(String eventId, HashMap<String, String> parameter, boolean timed) {
		FlurryAgent.logEvent(eventId, parameter, timed);
	}

	public static void logEvent(String eventId, HashMap<String, String> parameter) {
		FlurryAgent.logEvent(eventId, parameter);
	}
	/*
	 * Static Members
	 */
	
	public static void setup() {
		// Only ensures that the singleton exists, since setupInstance does nothing.
		FlurryManager.sharedInstance().setupInstance();
	}
	
	/*
	 * Private Implementation
	 */
	private void setupInstance() {

	}
	
	public static FlurryManager sharedInstance() {
		if(FlurryManager.sharedInstance == null) {
			FlurryManager.sharedInstance = new FlurryManager();
		}
		
		return FlurryManager.sharedInstance;
	}
	
	public static void startFlurrySession(String apiKey) {
		Context context = Cocos2dxActivity.getContext();

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// A session resumed within 30000 ms (30 seconds) counts as a continuation of the previous
		// one.
		FlurryAgent.setContinueSessionMillis(30000);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		// The options are set first so that they apply to the session this call opens.
		FlurryAgent.onStartSession(context, apiKey);

	}
	
	public FlurryManager() {
	}
		
}
