/*
 * Stand-in for the Facebook SDK's sign-in session; the sign-in service can't be had here. A session
 * built with an application id signs in on its own a moment after it is opened (or at once, when
 * the login activity's result arrives first) and gets a new access token. The token is cached in
 * the app's preferences, so the next session built for that application starts with it loaded.
 * Status callbacks arrive on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.SessionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static final String TOKEN_CACHE = "com.facebook.Session.tokens";
	private static final String SAVED_SESSION = "com.facebook.Session.saved";

	private static Session activeSession;

	private final Context context;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private int loginRequestCode;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	/** The login that an open starts; the stand-in grants every permission and behaviour asked for. */
	public static class OpenRequest {
		private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

		public OpenRequest(Activity activity) {
		}

		public void setPermissions(List<String> permissions) {
		}

		public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		}

		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}
	}

	Session(Context context, String applicationId) {
		this.context = context;
		this.applicationId = applicationId;
		if (applicationId != null) {
			accessToken = tokens().getString(applicationId, null);
			if (accessToken != null) {
				state = SessionState.CREATED_TOKEN_LOADED;
			}
		}
	}

	private SharedPreferences tokens() {
		return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	String getApplicationId() {
		return applicationId;
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	/**
	 * Unlike the SDK, which starts the login activity and waits for its result, this stub posts
	 * its own successful finish to the main looper, so onActivityResult counts only when it comes
	 * before that post runs.
	 */
	private void open(OpenRequest openRequest) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is already open or closed.");
		}
		// Here a session without an application id fails only when opened, whereas the SDK falls
		// back to the id in the app's manifest metadata and throws while building the session when
		// there is none.
		if (applicationId == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new IllegalStateException("No application id was set for the session."));
			return;
		}
		state = SessionState.OPENING;
		loginRequestCode = openRequest != null ? openRequest.requestCode : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				finishLogin(Activity.RESULT_OK);
			}
		});
	}

	private void finishLogin(int resultCode) {
		if (state != SessionState.OPENING) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			accessToken = null;
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("The login was canceled."));
			return;
		}
		if (accessToken == null) {
			accessToken = UUID.randomUUID().toString().replace("-", "");
			tokens().edit().putString(applicationId, accessToken).commit();
		}
		setState(SessionState.OPENED, null);
	}

	/** Finishes an open that waits for the login activity's result. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (state != SessionState.OPENING || requestCode != loginRequestCode) {
			return false;
		}
		finishLogin(resultCode);
		return true;
	}

	public void closeAndClearTokenInformation() {
		if (applicationId != null) {
			tokens().edit().remove(applicationId).commit();
		}
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		for (StatusCallback callback : SessionTracker.callbacksOf(this)) {
			if (!told.contains(callback)) {
				told.add(callback);
			}
		}
		Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : told) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}

	public static void saveSession(Session session, Bundle bundle) {
		Bundle saved = new Bundle();
		saved.putString("applicationId", session.applicationId);
		saved.putString("state", session.state.name());
		saved.putString("accessToken", session.accessToken);
		bundle.putBundle(SAVED_SESSION, saved);
	}

	/** Rebuilds a session that saveSession put into the bundle; null when it holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(SAVED_SESSION);
		if (saved == null) {
			return null;
		}
		// The caching strategy argument is ignored here, whereas the SDK keeps it for caching the
		// restored session's token.
		Session session = new Session(context, saved.getString("applicationId"));
		session.state = SessionState.valueOf(saved.getString("state"));
		session.accessToken = saved.getString("accessToken");
		if (callback != null) {
			session.callbacks.add(callback);
		}
		return session;
	}
}
