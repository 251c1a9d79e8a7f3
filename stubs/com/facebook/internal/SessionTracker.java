/*
 * Stand-in for the Facebook SDK's session tracker; the service can't be had here. It follows the
 * active session, or the session it was given, and hears that session's state changes until it
 * stops tracking.
 */
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {

	private static final List<SessionTracker> tracking = new ArrayList<SessionTracker>();

	private final Session.StatusCallback callback;
	private Session session;

	public SessionTracker(Context context, Session.StatusCallback callback) {
		this.callback = callback;
		synchronized (tracking) {
			tracking.add(this);
		}
	}

	public Session getSession() {
		return session != null ? session : Session.getActiveSession();
	}

	public Session getOpenSession() {
		Session current = getSession();
		return current != null && current.isOpened() ? current : null;
	}

	/** Tracks the given session, or the active one again when it is null. */
	public void setSession(Session session) {
		this.session = session;
	}

	public boolean isTrackingActiveSession() {
		return session == null;
	}

	public void stopTracking() {
		synchronized (tracking) {
			tracking.remove(this);
		}
	}

	/** The callbacks of the trackers that follow the session. */
	public static List<Session.StatusCallback> callbacksOf(Session session) {
		List<Session.StatusCallback> callbacks = new ArrayList<Session.StatusCallback>();
		synchronized (tracking) {
			for (SessionTracker tracker : tracking) {
				if (tracker.getSession() == session) {
					callbacks.add(tracker.callback);
				}
			}
		}
		return callbacks;
	}
}
