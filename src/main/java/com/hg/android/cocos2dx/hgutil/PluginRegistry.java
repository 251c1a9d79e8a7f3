package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

import com.hg.android.cocos2dx.hgext.ChartboostManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the game activity's lifecycle events, activity results and the back key on to the plugins.
 */
public class PluginRegistry {

	private static ArrayList<IActivityLifecycleListener> lifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static HashMap<Integer, IActivityResultListener> resultListeners = new HashMap<Integer, IActivityResultListener>();
	
	/** Request codes handed out by registerActivityResultListener, one per call. */
	private static int nextRequestCode = 0x1000;

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		lifecycleListeners.remove(listener);
	}

	/**
	 * Returns the request code under which the listener receives its results.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		int requestCode = nextRequestCode++;
		resultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static void unregisterActivityResultListener(int requestCode) {
		resultListeners.remove(requestCode);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Listeners may unregister themselves while being told, so each event walks a copy.
	private static ArrayList<IActivityLifecycleListener> listeners() {
		return new ArrayList<IActivityLifecycleListener>(lifecycleListeners);
	}

	public static void onCreate() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onCreate();
		}
	}

	public static void onStart() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onStart();
		}
		if (ChartboostManager.isActivated()) {
			ChartboostManager.sharedInstance().onStart();
		}
	}

	public static void onRestart() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onPause();
		}
	}

	public static void onStop() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onStop();
		}
		if (ChartboostManager.isActivated()) {
			ChartboostManager.sharedInstance().onStop();
		}
	}

	public static void onDestroy() {
		for (IActivityLifecycleListener listener : listeners()) {
			listener.onDestroy();
		}
	}

	/**
	 * The back key goes to the game unless Chartboost consumed it (closing its interstitial).
	 */
	public static void onBackClicked() {
		if (!ChartboostManager.isActivated() || !ChartboostManager.sharedInstance().onBackPressed()) {
			jniOnBackClicked();
		}
	}

	private static native void jniOnBackClicked();
}
