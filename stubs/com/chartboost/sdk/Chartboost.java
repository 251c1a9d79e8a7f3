/* Stand-in for the Chartboost SDK, which can't be had here. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;

/**
 * Caches interstitials by location once a session has started, and shows a cached one as a plain
 * placeholder over the started activity until the back key closes it.
 */
public class Chartboost {

	private static Chartboost shared = null;

	private Activity activity = null;
	private String appId = null;
	private String appSignature = null;
	private ChartboostDelegate delegate = null;
	private boolean session = false;
	private HashSet<String> cached = new HashSet<String>();
	/** The interstitial on screen, or null. */
	private TextView shown = null;

	public static Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.appId = appId;
		this.appSignature = appSignature;
		this.delegate = delegate;
	}

	/** A session needs an app id and a signature. */
	public void startSession() {
		session = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
	}

	/** Interstitials show over the started activity only. */
	public void onStart(Activity activity) {
		this.activity = activity;
	}

	public void onStop(Activity activity) {
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	public void cacheInterstitial(final String location) {
		later(new Runnable() {
			@Override
			public void run() {
				if (session && delegate.shouldRequestInterstitial(location)) {
					cached.add(location);
					delegate.didCacheInterstitial(location);
				}
				else {
					delegate.didFailToLoadInterstitial(location);
				}
			}
		});
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	public void showInterstitial(final String location) {
		later(new Runnable() {
			@Override
			public void run() {
				if (activity == null || shown != null || !cached.contains(location)) {
					delegate.didFailToLoadInterstitial(location);
				}
				else if (delegate.shouldDisplayInterstitial(location)) {
					cached.remove(location);
					shown = new TextView(activity);
					shown.setText(location);
					activity.addContentView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					delegate.didShowInterstitial(location);
				}
			}
		});
	}

	/** Closes the shown interstitial; returns whether the back key was consumed. */
	public boolean onBackPressed() {
		if (shown == null) {
			return false;
		}
		final String location = shown.getText().toString();
		((ViewGroup)shown.getParent()).removeView(shown);
		shown = null;
		later(new Runnable() {
			@Override
			public void run() {
				delegate.didDismissInterstitial(location);
				delegate.didCloseInterstitial(location);
			}
		});
		return true;
	}

	private static void later(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}
}
