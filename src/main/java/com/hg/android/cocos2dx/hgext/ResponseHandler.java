/*
 * Keeps one static observer slot that register overwrites. Each delivery method reads the slot
 * once and drops the answer when it is empty; otherwise it posts a Runnable that calls the
 * matching observer callback on that observer's Handler. The two responseCodeReceived overloads
 * are chosen by the request's static type, purchase or restore.
 */
package com.hg.android.cocos2dx.hgext;

/**
 * Hands the billing store's answers to the registered PurchaseObserver, on its Handler. Answers
 * that arrive while no observer is registered are dropped.
 */
public class ResponseHandler {

	/**
	 * Shared by all callers: registering B while A is registered drops A without telling it.
	 */
	private static PurchaseObserver sObserver;

	public static void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/** Only the registered observer is removed. */
	public static void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		// The slot is read once so the null check and the post use the same observer; an answer
		// posted before unregister still reaches that observer when its Handler runs it.
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	public static void purchaseResponse(final Consts.PurchaseState purchaseState,
			final String itemId, final int quantity, final long purchaseTime,
			final String developerPayload) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
							developerPayload);
				}
			});
		}
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				@Override
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
