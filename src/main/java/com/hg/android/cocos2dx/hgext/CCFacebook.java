/*
 * Bridges native code to the Facebook Android SDK. Each public request method takes the next id
 * from requestCounter, returns it at once, and does the work later on the UI thread or a worker
 * thread. Results reach native code through jniOnRequestSuccess or jniOnRequestFailed, tagged with
 * the request type's ordinal and that id. Graph and FQL calls use Session-based Request objects
 * answered by DefaultRequestCallback; dialogs and the app token use the legacy Facebook object;
 * login and logout are reported by the SessionTracker's status callback. onCreate must run before
 * registerAppId, and both before most requests, because they fill the shared static tracker,
 * activity and application id.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.internal.SessionTracker;
import com.hg.android.cocos2dx.Application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CCFacebook {
	
	/**
	 * The ordinal of each constant is the integer native code receives as the request type, so
	 * reordering or inserting constants changes the numbers it sees. AUTHORIZE is 0 and LOGOUT is
	 * 1.
	 */
	public static enum FacebookRequestType {
		FACEBOOK_REQUEST_AUTHORIZE,
		FACEBOOK_REQUEST_LOGOUT,
		FACEBOOK_REQUEST_TYPE_SELF,
		FACEBOOK_REQUEST_TYPE_FRIEND_LIST,
		FACEBOOK_REQUEST_TYPE_FRIEND_INVITE,
		FACEBOOK_REQUEST_TYPE_FRIEND_CHALLENGE,
		FACEBOOK_REQUEST_TYPE_APP_FRIENDS,
		FACEBOOK_REQUEST_TYPE_POST_SCORE,
		FACEBOOK_REQUEST_TYPE_GET_SCORE,
		FACEBOOK_REQUEST_TYPE_POST_ACTION,
		FACEBOOK_REQUEST_TYPE_GET_ACTION,
		FACEBOOK_REQUEST_TYPE_POST_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_GET_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST,
		FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO,
		FACEBOOK_REQUEST_TYPE_RAW_GRAPH,
		FACEBOOK_REQUEST_TYPE_RAW_FQL,
		FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH
	}

	/**
	 * Legacy SDK object created by registerAppId. Friend dialogs and the blocking app-token
	 * request use it, and authorization reads its token to persist it.
	 */
	public static Facebook mFacebook = null;
	private static AsyncFacebookRunner mAsyncRunner = null;

	/**
	 * Cached lazily by requestUserId and cleared on logout; null means unknown and triggers a
	 * blocking lookup.
	 */
	static String userId = null;
	/**
	 * Cached by requestApplicationAccessToken and cleared on logout; null means it must be fetched
	 * again.
	 */
	static String applicationAccessToken = null;
	private static String mApplicationSecret = "";
	/**
	 * Last id handed out. Each request method stores counter + 1 and returns it, so the first
	 * request gets 1 and login reports can use 0 without clashing.
	 */
	private static int requestCounter = 0;
	
	static SessionTracker sSessionTracker = null;
	private static String sApplicationId = null;
	private static Activity sActivity = null;
	private static final String SESSION_IS_ACTIVE_KEY = "com.hg.android.cocos2dx.hgext.CCFacebook.sessionIsActiveKey";
	/**
	 * Decides whether session open and close events count as a login or a logout. requestAuthorize
	 * and requestLogout set it, and it keeps its value until the other is called.
	 */
	private static FacebookRequestType sLoginType = FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE;
	/**
	 * Id returned by the latest requestLogout, echoed when the session callback reports that
	 * logout.
	 */
	private static int sLogoutRequestID = 0;
	
	
	/**
	 * Status codes passed to jniOnRequestFailed; DefaultRequestCallback and the session callback
	 * report status 0 instead.
	 */
	private static final int FACEBOOK_ERROR_INTERNAL = -1;
	private static final int FACEBOOK_ERROR_CANCELED = -2;


	
	/**
	 * Adapts the legacy async runner's callbacks to the native bridge. All four error kinds map to
	 * FACEBOOK_ERROR_INTERNAL with the exception message, and success forwards the raw response
	 * string.
	 */
	static class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
		
		private FacebookRequestType requestType_;
		private int requestIdentifier_;
		
		public FacebookRequestListener(final FacebookRequestType requestType, final int requestIdentifier) {
			
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}

		@Override
		public void onComplete(String response, Object state) {
			onRequestSuccess(requestType_.ordinal(), requestIdentifier_, response);
		}
		
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}
	}

	/**
	 * Callback for every Session-based Graph or FQL request here. A response without error is
	 * wrapped in a JsonStepper for native code; otherwise the SDK's error message is reported with
	 * status 0.
	 */
	static class DefaultRequestCallback implements Request.Callback {
		
		private FacebookRequestType mRequestType;
		private int mRequestId;
		
		DefaultRequestCallback(final FacebookRequestType requestType, final int requestId) {
			
			mRequestType = requestType;
			mRequestId = requestId;
		}
		
		@Override
		public void onCompleted(Response response) {
			if (response.getError() == null) {
				onRequestSuccess(mRequestType.ordinal(), mRequestId, response);
			} else {
				final String errorMessage = response.getError() != null ? response.getError().getErrorMessage() : "";
				onRequestFailed(mRequestType.ordinal(), mRequestId, 0, errorMessage);
			}
		}
	}
	
	/**
	 * Callback for dialogs and for the shortcut in requestAuthorize when a session is already
	 * valid. Cancel maps to FACEBOOK_ERROR_CANCELED, errors to FACEBOOK_ERROR_INTERNAL.
	 */
	private static class FacebookDialogListener implements Facebook.DialogListener {
		
		private FacebookRequestType requestType_;
		private int requestIdentifier_;
		
		public FacebookDialogListener(final FacebookRequestType requestType, final int requestIdentifier) {
			
			requestType_ = requestType;
			requestIdentifier_ = requestIdentifier;
		}

		@Override
		public void onCancel() {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_CANCELED, "");
		}

		@Override
		public void onComplete(Bundle values) {
			// The result stays empty for every type except FRIEND_INVITE.
			String result = "";

			switch(requestType_) {
			case FACEBOOK_REQUEST_TYPE_FRIEND_INVITE:
				
				result = "[";
				
				String uid;
				int index = 0;
				// The dialog returns recipients as keys to[0], to[1], and so on; the loop stops at
				// the first missing index. For to[0]="12" and to[1]="34" the result is
				// [{"uid":12},{"uid":34}], with ids written unquoted. No recipients yields [].
				while ((uid = values.getString("to[" + index + "]")) != null) {
					if (index > 0) {
						result += ",";
					}
					result += "{\"uid\":" + uid + "}";
					index++;
				}
				
				result += "]";
				
				break;

			case FACEBOOK_REQUEST_AUTHORIZE:
				// Persists the legacy token and expiry so that registerAppId can restore them on a
				// later launch.
				SharedPreferences.Editor preferencesEditor = Application.getInstance().getPreferences(Context.MODE_PRIVATE).edit();
				preferencesEditor.putString("access_token", mFacebook.getAccessToken());
				preferencesEditor.putLong("access_expires", mFacebook.getAccessExpires());
				preferencesEditor.commit();
				break;
			default:
				break;
			}
			
			onRequestSuccess(requestType_.ordinal(), requestIdentifier_, result);
		}

		@Override
		public void onError(DialogError e) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e) {
			onRequestFailed(requestType_.ordinal(), requestIdentifier_, FACEBOOK_ERROR_INTERNAL, "FacebookError: " + e.getErrorCode() + " Message: " + e.getMessage());
		}
	}
	
	private static class DefaultSessionStatusCallback implements Session.StatusCallback {
		@Override 
		public void call(Session session, SessionState sessionState, Exception exception) { 
			// How a state change is reported depends on sLoginType: a closed session means login
			// failed but logout succeeded, and an opened session means the reverse. Logout reports use
			// the id requestLogout returned, login reports use 0.
			if (sessionState.isClosed()) {
				if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE) {
					final String errorMessage = exception != null ? exception.getLocalizedMessage() : "";
					onRequestFailed(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE.ordinal(), 0, 0, errorMessage);
				} else if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_LOGOUT) {
					onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT.ordinal(), sLogoutRequestID, "");
				}
			} else if (sessionState.isOpened()) {
				if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE) {
					onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE.ordinal(), 0, "");
				} else if (sLoginType == FacebookRequestType.FACEBOOK_REQUEST_LOGOUT) {
					final String errorMessage = exception != null ? exception.getLocalizedMessage() : "";
					onRequestFailed(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT.ordinal(), sLogoutRequestID, 0, errorMessage);
				}
			}
		}
	}

	/**
	 * Implemented in native code. The String overload is reached through onRequestSuccess(String)
	 * on the UI thread, and the JsonStepper overload through onRequestSuccess(Response).
	 */
	public static native void jniOnRequestSuccess(int requestType, int requestIdentifier, String result);
	public static native void jniOnRequestSuccess(int requestType, int requestIdentifier, JsonStepper stepper);
	public static native void jniOnRequestFailed(int requestType, int requestIdentifier, int status, String message);

	/**
	 * Drops the legacy objects but leaves the session tracker and cached ids untouched; it always
	 * returns true.
	 */
	public static boolean init() {
		
		mFacebook = null;
		mAsyncRunner = null;
		return true;
	}
	
	public static boolean isSessionValid() {
		// True only when onCreate has made a tracker and that tracker currently has an open
		// session.
		return sSessionTracker != null && sSessionTracker.getOpenSession() != null;
	}
	
	/**
	 * Blocking network call, so callers run it off the UI thread. It asks for a client-credentials
	 * token using the stored id and secret; the reply has the form access_token=<value>, and
	 * stripping the prefix leaves the value. Any exception leaves the cache null, so the next
	 * caller tries again.
	 */
	static void requestApplicationAccessToken() {
		if (applicationAccessToken == null) {
			Bundle parameter = new Bundle();
			parameter.putString("client_id", sApplicationId);
			parameter.putString("client_secret", mApplicationSecret);
			parameter.putString("grant_type", "client_credentials");
			try {
				applicationAccessToken = mFacebook.request("oauth/access_token", parameter, "POST");
				applicationAccessToken = applicationAccessToken.replace("access_token=", "");
			} catch (Exception e) {
				applicationAccessToken = null;
			}
		}
	}
	
	/**
	 * Blocks while it fetches only the id field of "me" through the tracked session. A failure or
	 * missing property leaves userId null, which callers treat as failure.
	 */
	static void requestUserId() {
		if (userId == null) {
			final Bundle params = new Bundle();
			params.putString("fields", "id");
			Request request = new Request(sSessionTracker.getSession(), "me", params, null, null);
			try {
				// blocking call, must not run on the UI thread
				Response response = request.executeAndWait();
				userId = response.getGraphObject().getProperty("id").toString();
			} catch (Exception e) {
				userId = null;
			}
		}
	}
	
	/**
	 * Login activities return here; forwarding the result to the tracked session lets it finish
	 * opening.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
		if ((sSessionTracker != null) && (sSessionTracker.getSession() != null)) {
			sSessionTracker.getSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Creates the tracker with the shared status callback. A session saved in onSaveInstanceState
	 * is restored: if it was the active session, it becomes active only when none is set yet;
	 * otherwise the tracker follows it directly.
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		
		sActivity = activity;
		DefaultSessionStatusCallback statusCallback = new DefaultSessionStatusCallback();
		sSessionTracker = new SessionTracker(activity, statusCallback);
		
		if (savedInstanceState != null) {
			Session session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			if (session != null) {
				boolean activeSession = savedInstanceState.getBoolean(SESSION_IS_ACTIVE_KEY);
				
				if (activeSession) {
					Session active = Session.getActiveSession();
					
					if (active == null) {
						Session.setActiveSession(session);
					}
				} else {
					sSessionTracker.setSession(session);
				}
			}
		}
	}
	
	/**
	 * Stops session callbacks and forgets the activity; onCreate must run again before requests
	 * that need either.
	 */
	public static void onDestroy() {
		
		if (sSessionTracker != null) {
			sSessionTracker.stopTracking();
		}
		sActivity = null;
	}
	
	/**
	 * Calls native code directly on whatever thread reported the failure.
	 */
	public static void onRequestFailed(int requestType, int requestIdentifier, int status, String message) {
		
		jniOnRequestFailed(requestType, requestIdentifier, status, message);
	}
	
	/**
	 * Unlike the String overload, this calls native code directly on the callback's thread.
	 */
	public static void onRequestSuccess(int requestType, int requestIdentifier, Response response) {
		
		JsonStepper stepper = new JsonStepper(response);
		jniOnRequestSuccess(requestType, requestIdentifier, stepper);
	}
	
	/**
	 * Posts to the UI thread and returns at once, so native code gets the result on that thread
	 * even when the caller is a worker thread.
	 */
	public static void onRequestSuccess(final int requestType, final int requestIdentifier, final String response) {
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				jniOnRequestSuccess(requestType, requestIdentifier, response);
			}
		});
	}
	
	/**
	 * Stores the session plus whether it was the active one; onCreate reads both back.
	 */
	public static void onSaveInstanceState(Bundle outState) {
		
		if ((sSessionTracker != null) && (sSessionTracker.getSession() != null)) {
			Session.saveSession(sSessionTracker.getSession(), outState);
			outState.putBoolean(SESSION_IS_ACTIVE_KEY, sSessionTracker.isTrackingActiveSession());
		}
	}
	
	/**
	 * Must run after onCreate, since it reads sSessionTracker and sActivity. Stored token and
	 * expiry go into the legacy object only when present (non-null, non-zero). If the tracker has
	 * no session, a new one is built for this app id. A session that found a cached token is
	 * opened for reading and made active, so a returning user is logged in without a dialog.
	 */
	public static void registerAppId(String appId, String secret) {

		mFacebook = new Facebook(appId);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mApplicationSecret = secret;
		sApplicationId = appId;
		
		SharedPreferences preferences = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
		String accessToken = preferences.getString("access_token", null);
		long accessExpires = preferences.getLong("access_expires", 0);		
		
		if (accessToken != null) {
			mFacebook.setAccessToken(accessToken);
		}
		if (accessExpires != 0) {
			mFacebook.setAccessExpires(accessExpires);
		}
		
		Session session = sSessionTracker.getSession();
		if (session == null) {
			Session.Builder builder = new Session.Builder(sActivity);
			builder.setApplicationId(sApplicationId);
			
			session = builder.build();
		}
		
		SessionState sessionState = session.getState();
		
		if (sessionState == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(null);
			Session.setActiveSession(session);
		}
	}
	
	/**
	 * Runs on the UI thread through requestFriends. It issues the legacy REST method fql.query as
	 * a POST with no graph path, selecting id, name and square picture of every friend.
	 */
	static void requestFriendsThreaded(final int requestID) {
		
		final Bundle params = new Bundle();
		
		final String query = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
		params.putString("query", query);
	    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_LIST, requestID);
	    
	    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
	    request.setRestMethod("fql.query");
	    
	    Request.executeBatchAsync(request);
	}
	
	public static int requestFriends() {
		
		// Ids come from the shared counter: with counter 4, this request gets 5 and the counter
		// becomes 5.
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				requestFriendsThreaded(requestID);
			}
		});
		return requestID;
	}

	static int requestMeThreaded (final int requestID, final String fields) {
		
		final Bundle params = new Bundle();
		
		// A null or empty field list falls back to the default profile fields below.
		if (fields == null || fields.length() == 0) {
			params.putString("fields", "id, name, first_name, last_name, gender, locale, username, timezone, updated_time, birthday, picture");
		} else {
			params.putString("fields", fields);
		}
		
		DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_SELF, requestID);
		
		Request request = new Request(sSessionTracker.getSession(), "me", params, null, callback);
		
		Request.executeBatchAsync(request);
		
		// Returns the id unchanged; requestMe ignores it and returns its own copy.
		return requestID;
	}
	
	public static int requestMe(final String fields) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;

		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				requestMeThreaded(requestID, fields);
			}
		});
		
		return requestID;
	}
	
	public static int requestAppFriends() {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Same query shape as the friend list, limited to friends who use this app; it is
				// reported as APP_FRIENDS.
				final String query = "SELECT uid, name, pic_square FROM user WHERE is_app_user AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
				Bundle params = new Bundle();
				params.putString("method", "fql.query");
				params.putString("query", query);

			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_APP_FRIENDS, requestID);
			    
			    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
			    request.setRestMethod("fql.query");
			    
			    Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	/**
	 * Login always reports with id 0, never a counter id. The comma-separated permissions are
	 * split and trimmed, so "publish_actions, email" becomes two entries; null gives none.
	 */
	public static void requestAuthorize(final boolean forceDialogAuth, final String permissions) {
		sLoginType = FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE;
		final FacebookDialogListener listener = new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_AUTHORIZE, 0);
		
		String[] permissionsArray;
		if (permissions == null) {
			permissionsArray = new String[0]; 
		} else {
			permissionsArray = permissions.split(",");
			for (int i = permissionsArray.length - 1; i >= 0; --i) {
				permissionsArray[i] = permissionsArray[i].trim();
			}
		}
		
		// With no open session, the UI thread reuses the tracked session, or builds and activates
		// a new one when there is none or it is closed, then opens it. The outcome arrives later
		// through DefaultSessionStatusCallback.
		if (!isSessionValid()) {
			Application.getInstance().runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					Session session = sSessionTracker.getSession();
					if (session == null || session.getState().isClosed()) {
						Session.Builder builder = new Session.Builder(sActivity);
						builder.setApplicationId(sApplicationId);
						session = builder.build();
						Session.setActiveSession(session);
					}
					if (!session.isOpened()) {
						Session.OpenRequest openSessionRequest = new Session.OpenRequest(sActivity);
						List<String> permissions = Arrays.asList(permissionsArray);

						openSessionRequest.setPermissions(permissions);

						// Forcing the dialog suppresses single sign-on through the installed app;
						// otherwise single sign-on is tried first with the dialog as fallback.
						if (forceDialogAuth) {
							openSessionRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
						} else {
							openSessionRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						}
						openSessionRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
						try { 
							// any requested permission is treated as a publish permission
							if (permissions.size() > 0)
								session.openForPublish(openSessionRequest);
							else
								session.openForRead(openSessionRequest);
						} catch (UnsupportedOperationException e) {
							// An open request the session refuses is only logged, so no result
							// reaches native code for this login.
							Log.d("ccf", "Error in facebook subsystem.", e);
						}
					}
				}
			});
		} else {
			// Already logged in: the listener's AUTHORIZE branch saves the legacy token and
			// reports success with id 0 at once.
			listener.onComplete(new Bundle());
		}
	}
	
	/**
	 * Sets the logout mode before closing the session, because closing triggers the status
	 * callback, which reads sLoginType and sLogoutRequestID to report this id.
	 */
	public static int requestLogout() {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		sLoginType = FacebookRequestType.FACEBOOK_REQUEST_LOGOUT;
		sLogoutRequestID = requestID;
		boolean waitForResponse = false;
		if (sSessionTracker != null) {
			Session openSession = sSessionTracker.getOpenSession();
			if (openSession != null) {
				openSession.closeAndClearTokenInformation();
				waitForResponse = true;
			}
		}
		
		// Clears both cached ids and the stored token so the next user's requests fetch fresh
		// values.
		userId = null;
		applicationAccessToken = null;
		
		SharedPreferences.Editor preferencesEditor = Application.getInstance().getPreferences(Context.MODE_PRIVATE).edit();
		preferencesEditor.putString("access_token", null);
		preferencesEditor.putLong("access_expires", 0);
		preferencesEditor.commit();
		
		// Without an open session no status callback will arrive, so success is reported here with
		// this id.
		if (!waitForResponse) {
			// we need to call a callback anyway
			onRequestSuccess(FacebookRequestType.FACEBOOK_REQUEST_LOGOUT.ordinal(), requestID, "");
		}
		return requestID;
	}
	
	public static int requestPostScore(final int score) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		// Finds the user id, which may block, then posts the score to <userId>/scores from the UI
		// thread; a score of 1500 is sent as the string "1500". If the id cannot be found, the
		// failure goes out through the legacy listener with FACEBOOK_ERROR_INTERNAL.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				requestUserId();
				FacebookRequestListener faceBookRequestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_SCORE, requestID);
				
				if (userId != null) {
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bundle params = new Bundle();
							params.putString("score", Integer.toString(score));
						    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_SCORE, requestID);
						    Request request = new Request(sSessionTracker.getSession(), userId + "/scores", params, HttpMethod.POST, callback);
							Request.executeBatchAsync(request);
						}
					});
					
				} else {
					faceBookRequestListener.onIOException(new IOException("failed to post scores"), null);
				}
			}
		};
		
		// When either cached value is missing, the work goes to a new thread because requestUserId
		// blocks on the network. Otherwise it runs on the caller's thread and only the UI-thread
		// post follows.
		if (applicationAccessToken == null || userId == null) {
			(new Thread(runnable)).start();
		} else {
			runnable.run();
		}
		return requestID;
	}
	
	public static int requestGetScore() {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final Bundle params = new Bundle();
				params.putString("fields", "user, score");
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_SCORE, requestID);
			    // Reads the scores list of the app, asking for the user and score fields of each
			    // entry.
			    Request request = new Request(sSessionTracker.getSession(), sApplicationId + "/scores", params, null, callback);
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestPostAction(String action, String type, String[] keys, String[] values) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				// Keys and values are paired by index, so values must be at least as long as keys.
				for (int i = 0; i < keys.length; ++i) {
					params.putString(keys[i], values[i]);
				}
				
				DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_ACTION, requestID);
			    // The graph path joins action and type with a colon: action "game", type "win"
			    // gives me/game:win.
			    Request request = new Request(sSessionTracker.getSession(), "me/" + action + ":" + type, params, HttpMethod.POST, callback);
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestGetAction(String action, String type, String userId_) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		// A null or empty user falls back to "me"; the effectively final copy below is needed for
		// the Runnable.
		if(userId_ == null || userId_.length() == 0) {
			userId_ = "me";
		}
		
		final String uid = userId_;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final Bundle params = new Bundle();
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_ACTION, requestID);
			    Request request = new Request(sSessionTracker.getSession(), uid + "/" + action + ":" + type, params, HttpMethod.GET, callback);
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestFriendInvite(final String message, final String receiver) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				// Opens the apprequests dialog with the session token. Message and recipient are
				// added only when non-null; the result is reported as a uid array by
				// FacebookDialogListener.
				params.putString("access_token", sSessionTracker.getSession().getAccessToken());
				
				if(message != null) {
					params.putString("message", message);
				}
				
				if(receiver != null) {
					params.putString("to", receiver);
				}
			
				mFacebook.dialog(Application.getContext(), "apprequests", params, new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_INVITE, requestID));
			}
		});
		
		return requestID;
	}
	
	public static int requestFriendChallenge(final String message, final String receiver) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				// Same dialog as requestFriendInvite; only the request type differs, so
				// FacebookDialogListener reports an empty result string instead of a uid list.
				params.putString("access_token", sSessionTracker.getSession().getAccessToken());
				
				if(message != null) {
					params.putString("message", message);
				}
				
				if(receiver != null) {
					params.putString("to", receiver);
				}
			
				mFacebook.dialog(Application.getContext(), "apprequests", params, new FacebookDialogListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_FRIEND_CHALLENGE, requestID));
			}
		});
		
		return requestID;
	}
	
	public static int requestPostAppRequest(final String toId, final String message, final String[] keys, final String[] values) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		// Gets the app token (blocking if not cached), packs the key/value pairs into a JSON
		// object sent as "data", and posts to <toId>/apprequests with the app token. A JSON error
		// is reported as a malformed-URL failure, and a missing token as an IO failure, both with
		// FACEBOOK_ERROR_INTERNAL.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				requestApplicationAccessToken();
				FacebookRequestListener faceBookRequestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_APPREQUEST, requestID);
				
				if (applicationAccessToken != null) {

					Bundle parameter = new Bundle();

					JSONObject jsonData = new JSONObject();
					try {

						for (int i = 0; i < keys.length; ++i) {
							jsonData.put(keys[i], values[i]);
						}
						parameter.putString("message", message);
						parameter.putString("data", jsonData.toString());
						parameter.putString("access_token", applicationAccessToken);
						
						Application.getInstance().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_POST_APPREQUEST, requestID);
							    Request request = new Request(sSessionTracker.getSession(), toId + "/apprequests", parameter, HttpMethod.POST, callback);
								Request.executeBatchAsync(request);
							}
						});

					} catch (JSONException e) {
						faceBookRequestListener.onMalformedURLException(new MalformedURLException(e.getMessage()), null);
					}
				} else {
					faceBookRequestListener.onIOException(new IOException("failed to post app request"), null);
				}
			}
		};
		
		// Only a missing app token needs the network before posting, so that case alone moves to a
		// new thread.
		if (applicationAccessToken == null) {
			(new Thread(runnable)).start();
		} else {
			runnable.run();
		}
		return requestID;
	}
	
	public static int requestGetAppRequests() {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The app id is concatenated into the FQL, so only requests sent to the current
				// user for this app are listed.
				String query = "SELECT recipient_uid, request_id, app_id, message, data FROM apprequest WHERE recipient_uid = me() AND app_id = " + sApplicationId;
				Bundle params = new Bundle();
				params.putString("query", query);
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_GET_APPREQUEST, requestID);
			    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
			    request.setRestMethod("fql.query");
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestDeleteAppRequest(final String appRequestId) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Request ids without an underscore get the user id appended: "987" with user 42
				// becomes "987_42". If the user id cannot be found, the request is reported as
				// failed instead of sent.
				String requestStr = appRequestId;
				// app request ids without a user suffix need "<id>_<userId>"
				if (!requestStr.contains("_")) {
					requestUserId();
					if (userId != null) {
						requestStr += "_" + userId;
					} else {
						requestStr = null;
					}
				}

				final String finalRequestStr = requestStr;
				
				FacebookRequestListener faceBookRequestListener = new FacebookRequestListener(FacebookRequestType.FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST, requestID);
				
				if (finalRequestStr != null) {
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_DELETE_APPREQUEST, requestID);
						    Request request = new Request(sSessionTracker.getSession(), finalRequestStr, new Bundle(), HttpMethod.DELETE, callback);
							Request.executeBatchAsync(request);
						}
					});
					
				} else {
					faceBookRequestListener.onIOException(new IOException("failed to delete app request"), null);
				}
			}
		};
		
		// The blocking user-id lookup is needed only when no id is cached and the request id has
		// no suffix; only that case moves to a new thread.
		if (userId != null || appRequestId.contains("_")) {
			runnable.run();
		} else {
			(new Thread(runnable)).start();
		}
		return requestID;
	}
	
	public static int requestRawFQL(final String fqlQuery) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				params.putString("query", fqlQuery);
				
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL, requestID);
			    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
			    request.setRestMethod("fql.query");
			    
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestRawFQLBatch(final String[] sFQLBatch) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		final JSONObject jsonFQL = new JSONObject();
		try {
			// Each query is keyed by its 1-based position, so two queries become
			// {"query1":...,"query2":...}, the form fql.multiquery expects.
			for (int i = 0; i < sFQLBatch.length; ++i) {
				jsonFQL.put("query" + (i + 1), sFQLBatch[i]);
			}
		} catch (JSONException e) {
			// Returns -1 without dispatching anything; the counter has already advanced, so that
			// id is never reported.
			return -1;
		}
		
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				params.putString("queries", jsonFQL.toString());
				
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_FQL_BATCH, requestID);
			    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
			    request.setRestMethod("fql.multiquery");
			    
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestRawGraph(final String graphPath) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;
		
		Application.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_RAW_GRAPH, requestID);
			    // No parameters and no method, so the path is fetched as a default GET.
			    Request request = new Request(sSessionTracker.getSession(), graphPath, null, null, callback);
				Request.executeBatchAsync(request);
			}
		});
		
		return requestID;
	}
	
	public static int requestUploadPhoto(final byte[] imageData) {
		
		final int requestID = requestCounter + 1;
		requestCounter = requestID;

		Application.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				final Bundle params = new Bundle();
				// The image bytes go as the picture parameter of the legacy REST method
				// photos.upload, posted through the current session.
				params.putString("method", "photos.upload");
				params.putByteArray("picture", imageData);

			    DefaultRequestCallback callback = new DefaultRequestCallback(FacebookRequestType.FACEBOOK_REQUEST_TYPE_UPLOAD_PHOTO, requestID);
			    Request request = new Request(sSessionTracker.getSession(), null, params, HttpMethod.POST, callback);
			    request.setRestMethod("photos.upload");
				Request.executeBatchAsync(request);
			}
		});
		return requestID;
	}
}
