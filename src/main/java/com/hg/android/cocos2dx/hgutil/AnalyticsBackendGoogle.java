/*
 * Sends analytics events, timings and screen views to Google Analytics, keeping one tracker and
 * session state per module ID in a map. init builds the tracker and, unless manual session
 * management is configured, starts a session and registers for activity lifecycle callbacks, so
 * onResume and onPause resume and pause every stored module's session. Timed events keep a start
 * time and optional parameters until endTimedEvent, or a pauseSession that ends them all, sends
 * the elapsed milliseconds. Each per-module call first looks up the module's data and does nothing
 * when init has not stored any.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * AnalyticsManager creates one instance per module; its data is keyed by moduleID. Calls for a
 * moduleID that has no data are ignored.
 */
public class AnalyticsBackendGoogle implements AnalyticsBackend, IActivityLifecycleListener {

	/**
	 * Both keys are read with the module ID and a dot in front, so module "m" reads
	 * "m.google.application.identifier".
	 */
	private final static String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";
	private final static String BACKEND_KEY_MANUAL_SESSION_MANAGEMENT = "google.manual.session.management";
	
	/**
	 * Per-module state: timings maps an event ID to its start time in milliseconds, and
	 * timingParameters holds a map only for events started with parameters.
	 */
	private class AnalyticsData {
		public String applicationId;
		public Tracker tracker;
		
		public boolean sessionisRunning = false;
		public long sessionStarted = 0;
		
		public HashMap<String, Long> timings = new HashMap<String, Long>();
		public HashMap<String, HashMap<String, String>> timingParameters = new HashMap<String, HashMap<String,String>>();
	}
	
	private HashMap<String, AnalyticsData> analyticsData = new HashMap<String, AnalyticsData>();

	@Override
	public void init(String moduleID, HashMap<String, String> backendData) {
		AnalyticsData data = new AnalyticsData();
		data.applicationId = Utility.getStringProperty(moduleID + "." + BACKEND_KEY_APPLICATION_ID, backendData, true, null);
		
		// Throwing here happens before any tracker is made or data stored, so the module stays
		// unknown to every other method.
		if(data.applicationId == null) {
			throw new RuntimeException("Google Analytics requires an application identifier. Make sure you have put the "+BACKEND_KEY_APPLICATION_ID+" key into the backend data");
		}
		
		// Defaults to false, so sessions are handled automatically unless the key says otherwise.
		boolean manualSessionManagement = Utility.getBooleanProperty(moduleID + "." + BACKEND_KEY_MANUAL_SESSION_MANAGEMENT, backendData, true, false);
		
		GoogleAnalytics ga = GoogleAnalytics.getInstance(Cocos2dxActivity.getInstance());
		data.tracker = ga.newTracker(data.applicationId);
		
		ga.getLogger().setLogLevel(0);
		
		// Data must be stored before resumeSession, which looks it up and would otherwise ignore
		// the call.
		analyticsData.put(moduleID, data);
		
		if(!manualSessionManagement) {
			resumeSession(moduleID);
			
			// The one listener serves all modules, and onResume and onPause iterate the whole map,
			// so modules set to manual management are driven too once any automatic module
			// registers.
			PluginRegistry.registerActivityLifecycleListener(this);
		}
	}

	@Override
	public void dispose(String moduleID) {
		// The module's entry stays in analyticsData, so a later resumeSession can start a new
		// session for it.
		pauseSession(moduleID);
		
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}

	@Override
	public void resumeSession(String moduleID) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			// Repeated resumes are no-ops, so sessionStarted is not reset and reportActivityStart
			// runs once per session.
			if(!data.sessionisRunning) {
				if(AnalyticsManager.enableLogs) {
					Log.d("Analytics", "Starting Google analytics session with applicationId" + data.applicationId);
				}
				data.sessionStarted = System.currentTimeMillis();
				GoogleAnalytics.getInstance(Cocos2dxActivity.getInstance()).reportActivityStart(Cocos2dxActivity.getInstance());
				
				data.sessionisRunning = true;
			}
		}
	}

	@Override
	public void pauseSession(String moduleID) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(data.sessionisRunning) {
				if(AnalyticsManager.enableLogs) {
					Log.d("Analytics", "GoogleAnalytics: Stopping session");
				}
				
				// The keys are copied because endTimedEvent removes entries from timings, and
				// removing while iterating its key set would throw
				// ConcurrentModificationException.
				Set<String> keySet = new HashSet<String>();
				keySet.addAll(data.timings.keySet());
				
				for(String key : keySet) {
					endTimedEvent(moduleID, key);
				}
				
				// Session length in milliseconds: started at 10000 and paused at 70000 sends a
				// timing of 60000 with category and variable "Session".
				long timer = System.currentTimeMillis() - data.sessionStarted;
				data.tracker.send(new HitBuilders.TimingBuilder("Session", "Session", timer).build());
				
				GoogleAnalytics.getInstance(Cocos2dxActivity.getInstance()).reportActivityStop(Cocos2dxActivity.getInstance());
				
				data.sessionisRunning = false;
			}
		}
	}

	@Override
	public void logEvent(String moduleID, String eventID) {
		logEventWithValue(moduleID, eventID, 0);
	}

	@Override
	public void logEventWithValue(String moduleID, String eventID, int value) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "Log Event: " + eventID);
				Log.d("Analytics", "Event Value:" + value);
			}
			
			// The event ID is sent as both category and action.
			data.tracker.send(new HitBuilders.EventBuilder()
				.setCategory(eventID)
				.setAction(eventID)
				.setValue(value)
				.build());			
		}
	}

	@Override
	public void logEventWithParameters(String moduleID, String eventID, HashMap<String, String> parameters) {
		logEventWithParametersAndValue(moduleID, eventID, parameters, 0);
	}

	@Override
	public void logEventWithParametersAndValue(String moduleID, String eventID, HashMap<String, String> parameters, int value) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "Log Event: " + eventID);
				Log.d("Analytics", "Event Value:" + value);
				Log.d("Analytics", "Parameters:");
				for(Map.Entry<String, String> pair : parameters.entrySet()) {
					Log.d("Analytics", "    " + pair.getKey() + " -> " + pair.getValue());
				}
			}

			// One hit per parameter, with the key as action and the value as label; an empty map
			// sends nothing.
			for(Map.Entry<String, String> pair : parameters.entrySet()) {
				data.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(eventID)
					.setAction(pair.getKey())
					.setLabel(pair.getValue())
					.setValue(value)
					.build());
			}
		}
	}

	@Override
	public void logTimedEvent(String moduleID, String eventID) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "Log Timed Event: " + eventID);
			}
			
			// Restarting an event ID overwrites its start time, but any parameters stored by
			// logTimedEventWithParameters for that ID remain and are used when it ends.
			data.timings.put(eventID, System.currentTimeMillis());
		}
	}

	@Override
	public void logTimedEventWithParameters(String moduleID, String eventID, HashMap<String, String> parameters) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "Log Timed Event: " + eventID);
				Log.d("Analytics", "Parameters:");
				for(Map.Entry<String, String> pair : parameters.entrySet()) {
					Log.d("Analytics", "    " + pair.getKey() + " -> " + pair.getValue());
				}
			}
			
			data.timings.put(eventID, System.currentTimeMillis());
			data.timingParameters.put(eventID, parameters);
		}
	}

	@Override
	public void endTimedEvent(String moduleID, String eventID) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "End Timed Event: " + eventID);
			}
			
			// Both entries are removed first, so an event ends at most once; an unknown or already
			// ended ID sends nothing. Started at 5000 and ended at 8200 sends 3200.
			Long startTime = data.timings.remove(eventID);
			HashMap<String, String> parameters = data.timingParameters.remove(eventID);
			
			if(startTime != null) {
				if(parameters == null) {
					data.tracker.send(new HitBuilders.TimingBuilder()
						.setCategory(eventID) // used to group multiple timings under a common category
						.setValue(System.currentTimeMillis() - startTime)
						.setVariable(eventID) // name the timing
						.setLabel("")
						.build());
				} else {
					// The elapsed time is computed again for each hit, so values for one event can
					// differ by a few milliseconds.
					for(Map.Entry<String, String> pair : parameters.entrySet()) {
						data.tracker.send(new HitBuilders.TimingBuilder()
							.setCategory(eventID)
							.setValue(System.currentTimeMillis() - startTime)
							.setVariable(pair.getKey())
							.setLabel(pair.getValue())
							.build());
					}
				}
			}
		}
	}

	@Override
	public void enterView(String moduleID, String viewID) {
		AnalyticsData data = analyticsData.get(moduleID);
		if(data != null) {
			if(AnalyticsManager.enableLogs) {
				Log.d("Analytics", "Enter View: " + viewID);
			}

			// The screen name stays set on the tracker and applies to later hits as well.
			data.tracker.setScreenName(viewID);
			data.tracker.send(new HitBuilders.AppViewBuilder()
				.build());
		}
	}

	@Override
	public void onCreate() {}

	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {
		// Each module's own sessionisRunning guard keeps this from restarting sessions already
		// running.
		for(Map.Entry<String, AnalyticsData> pair : analyticsData.entrySet()) {
			resumeSession(pair.getKey());
		}
	}
	
	@Override
	public void onPause() {
		for(Map.Entry<String, AnalyticsData> pair : analyticsData.entrySet()) {
			pauseSession(pair.getKey());
		}
	}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}
}
