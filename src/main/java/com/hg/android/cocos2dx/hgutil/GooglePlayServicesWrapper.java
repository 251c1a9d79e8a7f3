/*
 * Shares one GameHelper among any number of listeners and forwards its sign-in callbacks to each
 * of them. getInstance creates the wrapper lazily. init picks the clients to request from manifest
 * meta-data, registers two activity result codes and a lifecycle listener with PluginRegistry,
 * then builds, sets up and starts the helper. Clients join through attachClient and leave through
 * detachClient. When the last one leaves, dispose stops the helper, undoes the registrations and
 * clears the singleton, so the next getInstance builds a fresh one.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityLifecycleListener, IActivityResultListener {
	private static String TAG = "GooglePlayServices";
	private GameHelper game_helper;
	private List<GameHelper.GameHelperListener> listeners;
	/**
	 * Request codes handed out by PluginRegistry and passed to GameHelper; kept so dispose can
	 * unregister them.
	 */
	private int handleErrorResultCode;
	private int unusedResultCode;

	private static GooglePlayServicesWrapper instance = null;
	
	private GooglePlayServicesWrapper() {
		game_helper = null;
		listeners = new ArrayList<GameHelper.GameHelperListener>();
		handleErrorResultCode = 0;
		unusedResultCode = 0;
	}

	public static GooglePlayServicesWrapper getInstance() {
		if (instance == null){
			instance = new GooglePlayServicesWrapper();
			instance.init();
		}
		return instance;
	}

	private void init() {
		Activity activity = Cocos2dxActivity.getInstance();
		int request_clients = 0;
		try {
			// If the package lookup throws, request_clients stays 0 and the helper is still
			// created below.
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aiBundle = ai.metaData;
			// request the games client if its app id is set.
			if (checkIfAppIdExists(aiBundle, "com.google.android.gms.games.APP_ID")) {
				request_clients |= 1;
			}
			// request the app state client if its app id is set.
			if (checkIfAppIdExists(aiBundle, "com.google.android.gms.appstate.APP_ID")) {
				request_clients |= 4;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
		}

		handleErrorResultCode = PluginRegistry.registerActivityResultListener(this);
		unusedResultCode = PluginRegistry.registerActivityResultListener(this);
		
		PluginRegistry.registerActivityLifecycleListener(this);
		game_helper = new GameHelper(activity, request_clients, handleErrorResultCode, unusedResultCode);
		game_helper.setup(this);
		game_helper.onStart(activity);
	}

	private boolean checkIfAppIdExists(Bundle aiBundle, String api) {
		boolean exists = false;
		String api_id = aiBundle.getString(api);
		// A key that is missing or set to an empty string both count as absent.
		if (api_id != null && !api_id.equals("")) {
			exists = true;
		}
		return exists;
	}

	private void dispose() {
		if (game_helper != null) {
			game_helper.onStop();
			game_helper = null;
		}
		PluginRegistry.unregisterActivityLifecycleListener(this);
		PluginRegistry.unregisterActivityResultListener(handleErrorResultCode);
		PluginRegistry.unregisterActivityResultListener(unusedResultCode);
		instance = null;
	}

	public int getHandleErrorResultCode() {
		return handleErrorResultCode;
	}
	
	public int getUnusedResultCode(){
		return unusedResultCode;
	}
	
	public GameHelper attachClient(int client_type, GameHelper.GameHelperListener listener) {
		// A listener joining after sign-in has already happened would otherwise miss
		// onSignInSucceeded, so it is called here before the listener is added.
		if (game_helper.isSignedIn()) { // if already signed in, inform the listener right away.
			listener.onSignInSucceeded(game_helper);
		}
		listeners.add(listener);
		return game_helper;
	}
	
	public void detachClient(GameHelper.GameHelperListener listener) {
		listeners.remove(listener);
		if (listeners.size() == 0) {
			// no listener is left. dispose everything.
			dispose();
		}
	}
	
	@Override
	public void onSignInSucceeded(GameHelper helper) {
		for (GameHelper.GameHelperListener listener : listeners) {
			// Passes the stored helper rather than the helper argument, so every listener receives
			// the instance attachClient returned.
			listener.onSignInSucceeded(game_helper);
		}
	}

	@Override
	public void onSignInFailed() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onSignInFailed();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// game_helper is null after dispose, so late results and lifecycle events are ignored.
		if (game_helper != null) {
			game_helper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
		if (game_helper != null) {
			game_helper.onStart(Cocos2dxActivity.getInstance());
		}
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
		if (game_helper != null) {
			game_helper.onStop();
		}
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onSignOut() {
		// Listeners get onPlayServicesWillStop before onSignOut.
		onPlayServicesWillStop();
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onSignOut();
		}
	}
	
	@Override
	public void onClosedUI() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onClosedUI();
		}
	}

	@Override
	public void onPlayServicesWillStop() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onPlayServicesWillStop();
		}
	}
}
