/*
 * Bridges the Cocos2d-x game to the SponsorPay SDK: it registers the app, shows interstitials and
 * offer walls, and asks the server for earned coins and unlocked items. Each public request method
 * gets the activity from Cocos2dxActivity and posts its SDK call through runOnUiThread. Every
 * request identifies the user by the device UUID from getUuid and hands the SDK a listener that
 * holds the appId. SDK callbacks come back through those listeners and are passed to native jni
 * methods along with the same appId. register should run first, because it stores the token that
 * the coin and unlock requests send.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse.Item;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SponsorPayManager
{
	/**
	 * Key in the private "options" preferences under which the device UUID string is kept.
	 */
	private static final String P_DEVICE_UUID = "UniqueIdent";
	
	/**
	 * Cached device id, null until the first getUuid call fills it.
	 */
	private static UUID mUuid = null;
	/**
	 * Set by register and sent by requestCoins and requestUnlockItems, so it is still null if
	 * those run before register.
	 */
	private static String token = null;
	
	public static void register(String appId, String token) {
		
		// Stored right away, before the advertiser registration is posted to the UI thread.
		SponsorPayManager.token = token;
		
		((Activity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
	        public void run() {
	        	SponsorPayAdvertiser.register(Cocos2dxActivity.getContext(), appId);
	        }
		});
	}
	
	public static void loadShowInterstitial(String appId) {
		
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		// The SDK call is posted with runOnUiThread, so it runs on the activity's UI thread no
		// matter which thread called this method.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The user id is the persisted device UUID, and the listener carries appId so that
				// its native callbacks name the same app.
				SponsorPayPublisher.loadShowInterstitial(activity, getUuid().toString(),
														 new MyInterstitialLoadingStatusListener(appId),
														 false, null, null, 10, appId);
			}
		});
	}
	
	public static void requestCoins(String appId) {

		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SponsorPayPublisher.requestNewCoins(activity, getUuid().toString(),
						new MySPCurrencyServerListener(appId), null, token, appId);
			}
		});
	
	}
	
	public static void requestUnlockItems(String appId) {
		
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SponsorPayPublisher.requestUnlockItemsStatus(activity, getUuid().toString(),
						new MySPUnlockResponseListener(appId), token, appId, null);
			}
		});
	}

	public static void displayOfferWall(String appId) {

		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
			        Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(activity, getUuid().toString(), false, appId);
			        // The offer wall uses request code 0xff and the unlock wall uses 0xfe, so a
			        // result handler can tell the two apart.
			        activity.startActivityForResult(i, 0xff);
			}
		});
	}
	
	public static void displayUnlockOfferWall(String uItemId, String uItemName, String appId) {

		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
			        Intent i = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(activity, getUuid().toString(),
		        			uItemId, uItemName, appId, null);
			        activity.startActivityForResult(i, 0xfe);
			}
		});
	}
	
	// Device id, generated once and kept in the shared preferences
	public static UUID getUuid() {
		// Cache hit: the preferences are read at most until an id is cached.
		if (mUuid != null)
			return mUuid;
		SharedPreferences preferences = Cocos2dxActivity.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		// This is null on first use, when no id has been stored yet.
		String uuid = preferences.getString(P_DEVICE_UUID, null);
		if (uuid != null) {
			mUuid = UUID.fromString(uuid);
			return mUuid;
		}
		else {
			// On first use a random UUID is made and written with commit, which writes
			// synchronously, so later launches read back the same id.
			mUuid = UUID.randomUUID();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(P_DEVICE_UUID, mUuid.toString());
			editor.commit();
		}
		return mUuid;
	}
	
	/**
	 * The bodies of these native methods live in native code, and the listeners below call them
	 * with the appId they were built with.
	 */
	public static native void jniOnCoinsEarned(int diff, String appId);
	public static native void jniOnUnlockItemsReceived(String uItem, String appId);

	public static native void jniOnNoInterstitialAvailable(String appId);
	public static native void jniOnWillShowInterstitial(String appId);
	public static native void jniOnInterstitialRequestError(String appId);
	public static native void jniOnInterstitialLoadingTimeOut(String appId);

	/**
	 * Logs each interstitial outcome and forwards it to the matching native method.
	 */
	public static class MyInterstitialLoadingStatusListener implements InterstitialLoader.InterstitialLoadingStatusListener {

		private String mAppId;
		
		public MyInterstitialLoadingStatusListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onNoInterstitialAvailable() {
			
			Log.d("SponsorPay", "No Interstitial available");
			jniOnNoInterstitialAvailable(mAppId);
		}

		@Override
		public void onWillShowInterstitial() {
			
			Log.d("SponsorPay", "Will show interstitial");
			jniOnWillShowInterstitial(mAppId);
		}
	
		@Override
		public void onInterstitialRequestError() {
			
			Log.w("SponsorPay", "Interstitial request error");
			jniOnInterstitialRequestError(mAppId);
		}
	
		@Override
		public void onInterstitialLoadingTimeOut() {
			
			Log.w("SponsorPay", "Interstitial loading time out");
			jniOnInterstitialLoadingTimeOut(mAppId);
		}
	}
	
	public static class MySPCurrencyServerListener implements SPCurrencyServerListener {

		private String mAppId;
		
		public MySPCurrencyServerListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
			// Math.round returns a long, which is cast to int. A delta of 2.6 gives 3 and 2.4
			// gives 2. Zero or negative results are only logged.
			int diff = (int)Math.round(response.getDeltaOfCoins());
			Log.i("SponsorPay", "SponsorPayCheck: " + diff);
			if (diff > 0)
				jniOnCoinsEarned(diff, mAppId);
		}
		
		@Override
		public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
			
			// A failure is only logged and nothing reaches native code, so the game gets no coin
			// callback for this request.
			Log.w("SponsorPay", "SponsorPayCheck - fail: " + response.getErrorMessage());
		}
	}
	
	public static class MySPUnlockResponseListener implements SPUnlockResponseListener {

		private String mAppId;
		
		public MySPUnlockResponseListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onSPUnlockItemsStatusResponseReceived(
				UnlockedItemsResponse response) {
			
			// The items are iterated by map entry, and only the unlocked ones are reported, one
			// native call each. Each call uses the item's own id, not the map key.
			Set<Map.Entry<String, Item>> set = response.getItems().entrySet();
			for(Map.Entry<String, Item> me:set){
				if(me.getValue().isUnlocked()){
					jniOnUnlockItemsReceived(me.getValue().getId(), mAppId);
					Log.i("SponsorPay", "unlockItemReceived: " + me.getValue().getId());
				}
			}
		}
		
		@Override
		public void onSPUnlockRequestError(AbstractResponse response) {
			// As with the coin request, an unlock error is only logged, and no native callback is
			// made.
			Log.w("SponsorPay", "SponsorPayCheck - fail: " + response.getErrorMessage());
		}	
	}
}
