/*
 * Stand-in for the Play Games sign-in helper, which can't be had here: started, it signs in when
 * the game asked for a client and fails when it asked for none. It tells its listener later on the
 * main looper, as the service would.
 */
package com.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInSucceeded(GameHelper helper);
		void onSignInFailed();
		void onSignOut();
		void onClosedUI();
		void onPlayServicesWillStop();
	}

	/** The result a games screen returns when the player signed out there. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private final int clients;
	private final int resolveRequestCode;
	private final int uiRequestCode;
	private GameHelperListener listener;
	private boolean started;
	private boolean signedIn;

	/**
	 * clients ORs the requested clients; results under resolveRequestCode come from the sign-in
	 * screen, those under uiRequestCode from the other games screens.
	 */
	public GameHelper(Activity activity, int clients, int resolveRequestCode, int uiRequestCode) {
		this.clients = clients;
		this.resolveRequestCode = resolveRequestCode;
		this.uiRequestCode = uiRequestCode;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		if (!started) {
			started = true;
			connect();
		}
	}

	/** Disconnects without telling the listener; the next onStart signs in again. */
	public void onStop() {
		started = false;
		signedIn = false;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == resolveRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				connect();
			} else {
				post(() -> listener.onSignInFailed());
			}
		} else if (requestCode == uiRequestCode) {
			if (resultCode == RESULT_RECONNECT_REQUIRED) {
				signedIn = false;
				post(() -> listener.onSignOut());
			} else {
				post(() -> listener.onClosedUI());
			}
		}
	}

	private void connect() {
		post(() -> {
			if (started) {
				signedIn = clients != 0;
				if (signedIn) {
					listener.onSignInSucceeded(this);
				} else {
					listener.onSignInFailed();
				}
			}
		});
	}

	private void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
