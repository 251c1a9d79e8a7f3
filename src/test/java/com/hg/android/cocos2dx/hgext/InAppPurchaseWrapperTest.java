/*
 * Exercises InAppPurchaseWrapper against the billing service inside a game run: support checks,
 * purchases that fail or complete, restoring, refunds and refused requests, and dispose. start
 * sets up the Java client after starting the game, dispose tears it down after each test, and
 * purchase reads the private purchaseObject to check what the purchase database records. Results
 * are read from the native log, with FAILED as the prefix of a failed transaction.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseWrapperTest {

	/**
	 * A failure line ends with the item and a number; every test here expects 0.
	 */
	private static final String FAILED = "InAppPurchaseWrapper.jniOnFailedTransaction ";

	@After
	public void dispose() {
		InAppPurchaseWrapper.disposeJavaClient();
	}

	private static Application start() {
		Application game = AppRun.game();
		InAppPurchaseWrapper.setupJavaClient();
		return game;
	}

	private static InAppPurchase purchase() throws Exception {
		Field field = InAppPurchaseWrapper.class.getDeclaredField("purchaseObject");
		field.setAccessible(true);
		return (InAppPurchase) field.get(InAppPurchaseWrapper.sharedInstance());
	}

	@Test
	public void billingSupportedIsReported() throws Exception {
		start();
		InAppPurchaseWrapper.requestInAppPurchaseSupported();
		assertTrue(AppRun.awaitNative("InAppPurchaseWrapper.jniOnInAppPurchaseSupported true"));
	}

	@Test
	public void billingUnsupportedWithoutPermission() throws Exception {
		// Emptying the package's requested permissions makes the support check answer false; the
		// info is the package manager's own object, so the finally block puts the permissions
		// back.
		Application game = AppRun.game();
		PackageInfo info = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName());
		String[] requested = info.requestedPermissions;
		info.requestedPermissions = new String[0];
		try {
			InAppPurchaseWrapper.requestInAppPurchaseSupported();
			assertTrue(AppRun.awaitNative("InAppPurchaseWrapper.jniOnInAppPurchaseSupported false"));
		} finally {
			info.requestedPermissions = requested;
		}
	}

	@Test
	public void unpaidPurchaseFailsAndLeavesTheQueue() throws Exception {
		start();
		// Of three requests for the same unpaid item, two back to back and one after the first
		// failure, exactly two failure lines are expected once the looper has idled.
		InAppPurchaseWrapper.requestPurchase("sword");
		InAppPurchaseWrapper.requestPurchase("sword");
		assertTrue(AppRun.awaitNative(FAILED + "sword 0"));
		InAppPurchaseWrapper.requestPurchase("sword");
		AppRun.idle();
		assertEquals(2, AppRun.nativeCalls().stream().filter((FAILED + "sword 0")::equals).count());
	}

	@Test
	public void paidPurchaseCompletes() throws Exception {
		start();
		// After markPaid the request completes, and the purchase database records the item as
		// bought.
		BillingService.markPaid("shield");
		InAppPurchaseWrapper.requestPurchase("shield");
		assertTrue(AppRun.awaitNative("InAppPurchaseWrapper.jniOnCompleteTransaction shield"));
		assertTrue(purchase().isItemPurchased("shield"));
	}

	@Test
	public void restoreReportsPaidItemsAndMarksTheDatabase() throws Exception {
		Application game = start();
		// Restoring reports a restore rather than a completion, records the item as bought and
		// sets db_initialized in the activity's private preferences.
		BillingService.markPaid("armour");
		InAppPurchaseWrapper.requestRestorePurchases();
		assertTrue(AppRun.awaitNative("InAppPurchaseWrapper.jniOnRestoreTransaction armour"));
		AppRun.idle();
		assertFalse(AppRun.nativeCalls().contains("InAppPurchaseWrapper.jniOnCompleteTransaction armour"));
		assertTrue(purchase().isItemPurchased("armour"));
		assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
	}

	@Test
	public void refundAndRefusedRequestFail() throws Exception {
		start();
		InAppPurchase purchase = purchase();
		// bow is queued as a success, then an ITEM_UNAVAILABLE response for its RequestPurchase
		// fails it and takes it off the queue; a REFUNDED state for potion fails that item too.
		purchase.mSuccessQueue.add("bow");
		ResponseHandler.responseCodeReceived(purchase.mBillingService.new RequestPurchase("bow", null),
				Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE);
		ResponseHandler.purchaseResponse(Consts.PurchaseState.REFUNDED, "potion", 1, 0, null);
		assertTrue(AppRun.awaitNative(FAILED + "potion 0"));
		// bow's failure is checked without waiting, after potion's line has arrived.
		assertTrue(AppRun.nativeCalls().contains(FAILED + "bow 0"));
		assertFalse(purchase.mSuccessQueue.contains("bow"));
	}

	@Test
	public void disposeDropsAnswersAndStartsAfresh() throws Exception {
		start();
		InAppPurchaseWrapper.requestPurchase("ring");
		// Disposing right after a request drops its answer, yet a new request works again without
		// calling setupJavaClient.
		InAppPurchaseWrapper.disposeJavaClient();
		AppRun.idle();
		assertFalse(AppRun.nativeCalls().contains(FAILED + "ring 0"));
		InAppPurchaseWrapper.requestPurchase("ring");
		assertTrue(AppRun.awaitNative(FAILED + "ring 0"));
	}
}
