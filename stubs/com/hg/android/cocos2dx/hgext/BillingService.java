/*
 * Stand-in for the app's link to the store's billing service, which can't be had here. It answers
 * through ResponseHandler, later, on the main looper: billing is supported; a purchase request is
 * answered RESULT_OK and the purchase ends CANCELED, unless the item was marked paid, then
 * PURCHASED; a restore reports each paid item PURCHASED and answers RESULT_OK. The one way to mark
 * an item paid is markPaid, which only tests call.
 */
package com.hg.android.cocos2dx.hgext;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;

public class BillingService {

	private static final HashSet<String> sPaidItems = new HashSet<String>();

	private Handler mHandler;

	/** The store's answers arrive on the context's main looper. */
	public void setContext(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/** Marks an item paid, as a completed payment at the store would. Only tests call this. */
	public static void markPaid(String productId) {
		sPaidItems.add(productId);
	}

	public boolean checkBillingSupported() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.checkBillingSupportedResponse(true);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		final Consts.PurchaseState state = sPaidItems.contains(productId)
				? Consts.PurchaseState.PURCHASED : Consts.PurchaseState.CANCELED;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
				ResponseHandler.purchaseResponse(state, request.mProductId, 1,
						System.currentTimeMillis(), request.mDeveloperPayload);
			}
		});
		return true;
	}

	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		final HashSet<String> paid = new HashSet<String>(sPaidItems);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (String productId : paid) {
					ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
							System.currentTimeMillis(), null);
				}
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	/** Answers not yet sent are dropped. */
	public void unbind() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}
}
