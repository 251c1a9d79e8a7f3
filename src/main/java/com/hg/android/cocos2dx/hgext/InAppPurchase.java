/*
 * Tracks in-app purchases on top of a BillingService and passes each outcome to the shared
 * InAppPurchaseWrapper. The constructor records whether the app holds the billing permission.
 * onCreate must run before any purchase, restore or support query, because it builds the service,
 * handler and observer on the UI thread. A purchase request puts its item id in mSuccessQueue, and
 * the observer removes it when a state change or failure response arrives. Whether the id was
 * still queued is how the observer tells a new purchase from a restored one, while owned ids
 * gather in mOwnedItems.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashSet;

public class InAppPurchase {

    public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

    /**
     * Item ids with a purchase request still outstanding; because it is a set, a second request
     * for the same id is refused while the first is pending.
     */
    HashSet<String> mSuccessQueue = new HashSet<String>();

    /**
     * Ids reported as PURCHASED, whether bought now or restored; entries are only ever added, on a
     * PURCHASED state change.
     */
    HashSet<String> mOwnedItems = new HashSet<String>();
    private final static boolean DEBUG = false;

    private static final String DEBUG_TAG = "iap";

    /**
     * False when the billing permission is not granted; it gates observer registration in
     * onConnect and onDisconnect, unbinding in purge, and the support query.
     */
    private boolean mIapAllowed = true;
    private Activity mActivity;
    /**
     * Set only by the observer's onBillingSupported callback; until that callback arrives,
     * isItemQueued answers false.
     */
    public boolean mBillingSupported = false;
    private IapObserver mObserver;
    BillingService mBillingService;
    Handler mHandler;

    public InAppPurchase(Activity activity) {
        this.mActivity = activity;
        int result = this.mActivity.getPackageManager().checkPermission("com.android.vending.BILLING", this.mActivity.getPackageName());
        mIapAllowed =  (result == PackageManager.PERMISSION_GRANTED);
    }

    void createPastDatabase() {
        mBillingService = new BillingService();
        mBillingService.setContext(mActivity.getApplicationContext());
        // Created inside the runnable that onCreate posts to the UI thread, so this handler is
        // bound to that thread's looper for the observer.
        mHandler = new Handler();
        mObserver = new IapObserver(mActivity, mHandler);
        // Registered here whatever the permission; onConnect and onDisconnect register and
        // unregister it again only when the permission is held.
        ResponseHandler.register(mObserver);
    }

    public boolean isItemPurchased(String sku) {
        return mOwnedItems.contains(sku);
    }

    public boolean isItemQueued(String sku) {
        // Answers false while support is unknown or denied, even if the id sits in the queue.
        if (!mBillingSupported) {
            return false;
        }
        return mSuccessQueue.contains(sku);
    }

    public void onConnect() {
        if (mIapAllowed) {
            ResponseHandler.register(mObserver);
        }
    }

        public void onCreate() {
            // The service, handler and observer stay null until this runnable has run on the UI
            // thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    createPastDatabase();
                }
            };
            mActivity.runOnUiThread(r);
        }

    public void onDisconnect() {

        if (mIapAllowed) {
            ResponseHandler.unregister(mObserver);
        }
    }

    public void purge() {
        if (mIapAllowed) {
            // Needs onCreate's runnable to have run, since mBillingService is created there.
            mBillingService.unbind();
            ResponseHandler.unregister(mObserver);
        }
    }

    public void requestIsInappPurchaseSupported() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // With the permission, a failed check reports unsupported at once, and a passing
                // check reports nothing here, leaving the answer to the observer's
                // onBillingSupported. Without the permission, unsupported is reported and the
                // service is not touched.
                if ((mIapAllowed)
                        && (!mBillingService.checkBillingSupported())) {
                    mObserver.onBillingSupported(false);
                    return;
                }

                if (!mIapAllowed) {
                    mObserver.onBillingSupported(false);
                }
            }
        };

        mActivity.runOnUiThread(r);
    }

    public boolean requestPurchase(String itemId, String developerid) {
        // Example: two calls for "coins" before any response; the first queues it and asks the
        // service, the second returns false with no new request. The id stays queued even when the
        // service call returns false.
        if (mSuccessQueue.contains(itemId)) {
            return false;
        }
        mSuccessQueue.add(itemId);
        if (!mBillingService.requestPurchase(itemId, developerid)) {
            return false;
        }

        return true;
    }

    void restoreDatabase() {
        mBillingService.restoreTransactions();
    }

    private class IapObserver extends PurchaseObserver {

        public IapObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            mBillingSupported = supported;
            InAppPurchaseWrapper.sharedInstance().onInAppPurchaseSupported(supported);
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                String itemId, int quantity, long purchaseTime,
                String developerPayload) {
            // The removal result tells whether this app asked for the item; the queue entry is
            // cleared whatever the new state is.
            boolean requested = mSuccessQueue.remove(itemId);

            // Any other state leaves the entry cleared but sends no callback.
            switch (purchaseState) {
            case PURCHASED:
                mOwnedItems.add(itemId);
                // An item bought without a request in flight comes back from a restore.
                if (requested) {
                    triggerBuySuccess(itemId, quantity, developerPayload);
                } else {
                    InAppPurchaseWrapper.sharedInstance().onRestoreTransaction(itemId);
                }
                break;
            case CANCELED:
            case REFUNDED:
        	triggerBuyFail(itemId, developerPayload);
                break;
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // Only these error codes end a purchase here; other codes such as RESULT_OK leave the
            // id queued until onPurchaseStateChange arrives.
            switch (responseCode) {
            case RESULT_USER_CANCELED:
            case RESULT_SERVICE_UNAVAILABLE:
            case RESULT_BILLING_UNAVAILABLE:
            case RESULT_ITEM_UNAVAILABLE:
            case RESULT_DEVELOPER_ERROR:
            case RESULT_ERROR:
        	mSuccessQueue.remove(request.mProductId);
        	triggerBuyFail(request.mProductId, request.mDeveloperPayload);
        	break;
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // A successful restore sets "db_initialized" in the activity's private preferences;
            // only RESULT_OK writes it.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("db_initialized", true);
                edit.commit();
            }
        }
    }

    /**
     * The payload is accepted but only the id reaches the wrapper, which adds a fixed reason.
     */
    public void triggerBuyFail(String itemId, String developerPayload) {
        InAppPurchaseWrapper.sharedInstance().onFailedTransaction(itemId);
    }

    /**
     * Quantity and payload are dropped; only the id is forwarded.
     */
    public void triggerBuySuccess(String itemId, int quantity,
            String developerPayload) {
        InAppPurchaseWrapper.sharedInstance().onCompleteTransaction(itemId);
    }
}
