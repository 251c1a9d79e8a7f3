/*
 * Stand-in for the SponsorPay SDK's publisher calls, which can't be had here: an offer service
 * kept in memory, whose state starts empty. Only a test's own call credits coins or unlocks items.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse.Item;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayPublisher {

	/** The offer wall activity the intents name. */
	private static final String OFFER_WALL = "com.sponsorpay.sdk.android.publisher.OfferWallActivity";

	/** Coins earned per app id and not yet requested. */
	private static HashMap<String, Double> coins = new HashMap<String, Double>();
	/** Unlock items per app id, by item id. */
	private static HashMap<String, HashMap<String, Item>> items = new HashMap<String, HashMap<String, Item>>();

	/** A test's own call: the user earned these coins in the app. */
	public static void creditCoins(String appId, double earned) {
		coins.put(appId, earned + (coins.containsKey(appId) ? coins.get(appId) : 0));
	}

	/** A test's own call: the app knows this item, unlocked or not. */
	public static void setItem(String appId, String itemId, boolean unlocked) {
		if (!items.containsKey(appId)) {
			items.put(appId, new HashMap<String, Item>());
		}
		items.get(appId).put(itemId, new Item(itemId, unlocked));
	}

	public static void loadShowInterstitial(final Activity activity, String userId,
			final InterstitialLoader.InterstitialLoadingStatusListener listener, Boolean shouldStayOpen,
			String backgroundUrl, String skinName, int loadingTimeoutSecs, final String appId) {
		later(new Runnable() {
			@Override
			public void run() {
				if (isEmpty(appId)) {
					listener.onInterstitialRequestError();
				}
				else {
					listener.onWillShowInterstitial();
					new Dialog(activity).show();
				}
			}
		});
	}

	public static void requestNewCoins(Context context, String userId, final SPCurrencyServerListener listener,
			String transactionId, final String securityToken, final String appId) {
		later(new Runnable() {
			@Override
			public void run() {
				String error = check(securityToken, appId);
				if (error != null) {
					listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse(error));
				}
				else {
					Double delta = coins.remove(appId);
					listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta == null ? 0 : delta));
				}
			}
		});
	}

	public static void requestUnlockItemsStatus(Context context, String userId, final SPUnlockResponseListener listener,
			final String securityToken, final String appId, Map<String, String> customParams) {
		later(new Runnable() {
			@Override
			public void run() {
				String error = check(securityToken, appId);
				if (error != null) {
					listener.onSPUnlockRequestError(new AbstractResponse(error));
				}
				else {
					HashMap<String, Item> known = items.get(appId);
					listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(
							known == null ? new HashMap<String, Item>() : new HashMap<String, Item>(known)));
				}
			}
		});
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen, String appId) {
		return new Intent().setClassName(context, OFFER_WALL).putExtra("userId", userId).putExtra("appId", appId);
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId,
			String unlockItemName, String appId, Map<String, String> customParams) {
		return getIntentForOfferWallActivity(context, userId, false, appId)
				.putExtra("unlockItemId", unlockItemId).putExtra("unlockItemName", unlockItemName);
	}

	/** The server's error message for a request without a token or app id, else null. */
	private static String check(String securityToken, String appId) {
		return isEmpty(securityToken) ? "missing security token" : isEmpty(appId) ? "missing app id" : null;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
