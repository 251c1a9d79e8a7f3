/*
 * Keeps one interstitial backend per module id and routes requests from native code to it. It also
 * routes backend events back to native code through the fire methods. init instantiates the
 * backend by reflection from its class name, stores it under the module id and then initialises
 * it. requestInterstitial, isInterstitialReady and showInterstitial look the backend up and do
 * nothing, or answer false, when none is stored. dispose removes the entry before disposing it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class InterstitialManager {

	public static final String TAG = "InterstitialManager";
	/**
	 * Shared by all modules; the last init call decides its value.
	 */
	public static boolean enableLogs = false;
	
	private static HashMap<String, InterstitialBackend> backends = new HashMap<String, InterstitialBackend>();
	
	public static void init(String moduleType, String moduleId, HashMap<String, String> backendData) {
		enableLogs = Utility.getBooleanProperty("interstitialmanager.debug.logs", backendData, true, false);
		InterstitialBackend backend = createBackend(moduleType);
		if (backend != null) {
			// Stored before init runs, so the backend can already be found by its id during its
			// own init; a second init with the same id replaces the old backend without disposing
			// it.
			backends.put(moduleId, backend);
			backend.init(moduleId, backendData);
		}
	}

	public static void dispose(final String moduleIdentifier) {
		InterstitialBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}
	
	public static void requestInterstitial(String moduleIdentifier) {
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestInterstitial();
		}
	}
	
	public static boolean isInterstitialReady(String moduleIdentifier) {
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			return backend.isInterstitialReady();
		}
		return false;
	}
	
	public static void showInterstitial(String moduleIdentifier) {
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.showInterstitial();
		}
	}

	private static InterstitialBackend createBackend(String moduleType) {
		InterstitialBackend backend = null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends InterstitialBackend> clazz = (Class<? extends InterstitialBackend>) Class.forName(moduleType);
			backend = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return backend;
	}

	public static void fireOnInterstitialReceived(String moduleIdentifier) {
		jniFireOnInterstitialReceived(moduleIdentifier);
	}

	public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int reward) {
		jniFireOnRewardedInterstitialReceived(moduleIdentifier, reward);
	}

	public static void fireOnRewardedInterstitialFinished(String moduleIdentifier, int reward) {
		jniFireOnRewardedInterstitialFinished(moduleIdentifier, reward);
	}


	public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialTypes.InterstitialErrors errorCode) {
		// The error is sent as its enum ordinal, so reordering the InterstitialErrors constants
		// changes the codes native code receives.
		jniFireOnFailedToReceiveInterstitial(moduleIdentifier, errorCode.ordinal());
	}

	public static void fireOnPresentInterstitial(String moduleIdentifier) {
		jniFireOnPresentInterstitial(moduleIdentifier);
	}

	public static void fireOnInterstitialDismissed(String moduleIdentifier) {
		jniFireOnInterstitialDismissed(moduleIdentifier);
	}

	public static void fireOnLeaveApplication(String moduleIdentifier) {
		jniFireOnLeaveApplication(moduleIdentifier);
	}

	/**
	 * Implemented in native code; each fire method is a direct pass-through on the caller's
	 * thread.
	 */
	private static native void jniFireOnInterstitialReceived(String moduleIdentifier);
	private static native void jniFireOnRewardedInterstitialReceived(String moduleIdentifier, int rewardValue);
	private static native void jniFireOnRewardedInterstitialFinished(String moduleIdentifier, int rewardValue);
	private static native void jniFireOnFailedToReceiveInterstitial(String moduleIdentifier, int errorCode);
	private static native void jniFireOnPresentInterstitial(String moduleIdentifier);
	private static native void jniFireOnInterstitialDismissed(String moduleIdentifier);
	private static native void jniFireOnLeaveApplication(String moduleIdentifier);
}
