/*
 * Bridges the Chartboost interstitial SDK to native game code through one lazily created instance.
 * Static methods post SDK work onto the UI thread of the Cocos2dx activity, and the anonymous
 * delegate passes each interstitial event back through the jni methods. The SDK handle stays null
 * until register's Runnable has run. Until then cacheInterstitial, showInterstitial,
 * isInterstitialReady, onBackPressed, onStart and onStop do nothing or return false.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChartboostManager {

	private static ChartboostManager sharedInstance 				= null;
	/**
	 * Captured once by the constructor; register and the lifecycle methods hand this activity to
	 * the SDK.
	 */
	private Activity				 mActivity						= null;
	/**
	 * Null until the Runnable posted by register runs, which is why every other method checks it
	 * first.
	 */
	private Chartboost				 cb								= null;
	
	/**
	 * Relays each interstitial callback to the native side with its location. More-apps callbacks
	 * are ignored, and each should-method returns true, so the SDK may request and display
	 * everything.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		@Override
		public void didCacheInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidCacheInterstitial(location);
		}

		@Override
		public void didCacheMoreApps() {
		}

		@Override
		public void didClickInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidClickInterstitial(location);
		}

		@Override
		public void didClickMoreApps() {
		}

		@Override
		public void didCloseInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidCloseInterstitial(location);
			// Runs after the native side has been told that the interstitial closed.
			Application.getInstance().requestFocus();
		}

		@Override
		public void didCloseMoreApps() {
		}

		@Override
		public void didDismissInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidDismissInterstitial(location);
		}

		@Override
		public void didDismissMoreApps() {
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidFailToLoadInterstitial(location);
		}

		@Override
		public void didFailToLoadMoreApps() {
		}

		@Override
		public void didShowInterstitial(String location) {
			ChartboostManager.sharedInstance().jniDidShowInterstitial(location);
		}

		@Override
		public void didShowMoreApps() {
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}
	};
	
	/**
	 * Creates the instance on first use, so isActivated turns true as soon as anything calls this
	 * method.
	 */
	public static ChartboostManager sharedInstance() {
		if(!isActivated()) {
			ChartboostManager.sharedInstance = new ChartboostManager();
		}
		
		return ChartboostManager.sharedInstance;
	}
	
	@SuppressWarnings("unused")
	private static void cacheInterstitial(final String location) {
		// A call made before register's Runnable has run sees a null handle and is dropped rather
		// than queued.
		if(ChartboostManager.sharedInstance().cb != null) {
			Activity activity = (Activity)Cocos2dxActivity.getContext();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChartboostManager.sharedInstance().cb.cacheInterstitial(location);			
				}
			});
		}
	}
	
	public native void jniDidCacheInterstitial(String location);
	
	public native void jniDidClickInterstitial(String location);
	
	public native void jniDidCloseInterstitial(String location);
	
	public native void jniDidDismissInterstitial(String location);
	
	public native void jniDidFailToLoadInterstitial(String location);
	
	public native void jniDidShowInterstitial(String location);
	
	public static boolean isActivated() {
		return ChartboostManager.sharedInstance != null;
	}
	
	@SuppressWarnings("unused")
	private static boolean isInterstitialReady(String location) {
		// Reports false while no SDK handle exists; otherwise it asks the SDK whether this
		// location is cached.
		return (ChartboostManager.sharedInstance().cb != null) ? ChartboostManager.sharedInstance().cb.hasCachedInterstitial(location) : false;
	}
	
	public boolean onBackPressed() {
		// True only when the SDK handle exists and the SDK itself reports that it handled the back
		// press.
		return ((sharedInstance().cb != null)) && (sharedInstance().cb.onBackPressed());
	}
	
	@SuppressWarnings("unused")
	private static void register(String appId, String appSignature) {		
		Activity activity;
		
		activity = (Activity)Cocos2dxActivity.getContext();

		// SDK setup is posted to the UI thread, so cb can still be null when this method returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A repeated register reuses the handle, but onCreate and startSession run again
				// each time.
				if(ChartboostManager.sharedInstance().cb == null) {
					ChartboostManager.sharedInstance().cb = Chartboost.sharedChartboost();
				}
				
				// onCreate runs before startSession so the session starts with the credentials and
				// delegate already in place.
				ChartboostManager.sharedInstance().cb.onCreate(ChartboostManager.sharedInstance().mActivity, appId, appSignature, ChartboostManager.sharedInstance().chartBoostDelegate);
				ChartboostManager.sharedInstance().cb.startSession();
			}
		});
	}
	
	public void onStart() {
		// Lifecycle forwarding does nothing until register has created the handle.
		if(ChartboostManager.sharedInstance().cb != null) {
			ChartboostManager.sharedInstance().cb.onStart(ChartboostManager.sharedInstance().mActivity);
		}
	}
	
	public void onStop() {
		if(ChartboostManager.sharedInstance().cb != null) {
			ChartboostManager.sharedInstance().cb.onStop(ChartboostManager.sharedInstance().mActivity);
		}
	}
	
	@SuppressWarnings("unused")
	private static void showInterstitial(final String location) {
		if(ChartboostManager.sharedInstance().cb != null) {
			Activity activity = (Activity)Cocos2dxActivity.getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChartboostManager.sharedInstance().cb.showInterstitial(location);			
				}
			});
		}
	}
	
	public ChartboostManager() {
		// The activity is read at construction and kept for the life of this instance.
		this.mActivity					= Cocos2dxActivity.getInstance();
	}
}
