package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing store's answers from ResponseHandler. Each answer is delivered on the
 * observer's Handler.
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	/**
	 * @param activity the activity the purchases are made for
	 * @param handler the answers run on this handler's thread
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable answer) {
		mHandler.post(answer);
	}
}
