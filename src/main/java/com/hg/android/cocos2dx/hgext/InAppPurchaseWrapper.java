/*
 * Lazily created singleton that links native game code with InAppPurchase. Static entry points
 * create the instance on first use and forward to the purchase object. The purchase object calls
 * back into the instance methods here, which pass each result to a native method. Building the
 * instance creates InAppPurchase on the Application activity and calls its onCreate. dispose
 * purges billing and drops the instance, so the next static call builds a fresh one.
 */
package com.hg.android.cocos2dx.hgext;

import com.hg.android.cocos2dx.Application;

public class InAppPurchaseWrapper {
    private static InAppPurchaseWrapper sharedInstance = null;
    private InAppPurchase purchaseObject;

    protected InAppPurchaseWrapper() {
        purchaseObject = new InAppPurchase(Application.getInstance());
        purchaseObject.onCreate();
    }

    public static void dispose() {
        if (sharedInstance != null) {
            sharedInstance.purchaseObject.purge();
        }
        // Cleared even when already null, so a second dispose call purges nothing.
        sharedInstance = null;
    }

    public static void disposeJavaClient() {
        dispose();
    }

    private native void jniOnCompleteTransaction(String itemId);

    private native void jniOnFailedTransaction(String itemId, int reason);

    private native void jniOnInAppPurchaseSupported(boolean supported);

    private native void jniOnRestoreTransaction(String itemId);

    public static void requestInAppPurchaseSupported() {
        sharedInstance().requestInAppPurchaseSupportedInternal();
    }

    private void requestInAppPurchaseSupportedInternal() {
        purchaseObject.requestIsInappPurchaseSupported();
    }

    public static void requestPurchase(String productId) {
        sharedInstance().requestPurchaseInternal(productId);
    }

    private void requestPurchaseInternal(String productId) {
        // No developer payload is sent, and the boolean result, which is false for a duplicate
        // pending request, is dropped.
        purchaseObject.requestPurchase(productId, null);
    }

    public static void requestRestorePurchases() {
        sharedInstance().requestRestorePurchasesInternal();
    }

    private void requestRestorePurchasesInternal() {
        purchaseObject.restoreDatabase();
    }

    public static void setupJavaClient() {
        // Only forces creation, which also posts the billing setup to the UI thread.
        sharedInstance();
    }

    public static InAppPurchaseWrapper sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InAppPurchaseWrapper();
        }
        return sharedInstance;
    }

    public void onCompleteTransaction(String itemId) {
        jniOnCompleteTransaction(itemId);
    }

    public void onFailedTransaction(String itemId) {
        // The reason is always 0, since InAppPurchase passes on no cause for a failure.
        int reason = 0;
        jniOnFailedTransaction(itemId, reason);
    }

    public void onInAppPurchaseSupported(boolean supported) {
        jniOnInAppPurchaseSupported(supported);
    }

    public void onRestoreTransaction(String itemId) {
        jniOnRestoreTransaction(itemId);
    }
}
