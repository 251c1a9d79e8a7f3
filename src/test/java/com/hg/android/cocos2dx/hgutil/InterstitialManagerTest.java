/*
 * Robolectric tests of the interstitial manager with the AdMob backend. A request becomes ready
 * only after the received callback, and showing clears readiness. A click and a dismissal are
 * reported, and after dispose a new request loads nothing. A null unit id fails as an invalid
 * request, and an unknown backend class reaches native code for none of its calls.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.hg.android.cocos2dx.AppRun;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

	@Before
	public void start() {
		AppRun.game();
	}

	@Test
	public void interstitialLoadsShowsAndIsDismissed() throws Exception {
		init(InterstitialBackendAdMob.class.getName(), "i", "unit");
		assertFalse(InterstitialManager.isInterstitialReady("i"));
		InterstitialManager.requestInterstitial("i");
		// Loading is asynchronous: right after the request the ad is not ready yet.
		assertFalse(InterstitialManager.isInterstitialReady("i"));
		assertTrue(AppRun.awaitNative("InterstitialManager.jniFireOnInterstitialReceived i"));
		assertTrue(InterstitialManager.isInterstitialReady("i"));
		InterstitialManager.showInterstitial("i");
		assertTrue(AppRun.awaitNative("InterstitialManager.jniFireOnPresentInterstitial i"));
		// Showing consumes the loaded ad, so readiness drops back to false.
		assertFalse(InterstitialManager.isInterstitialReady("i"));
		// The latest dialog holds the shown ad; a click on the first child of its content view is
		// expected to be reported as leaving the application.
		Dialog ad = ShadowDialog.getLatestDialog();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(AppRun.awaitNative("InterstitialManager.jniFireOnLeaveApplication i"));
		ad.dismiss();
		assertTrue(AppRun.awaitNative("InterstitialManager.jniFireOnInterstitialDismissed i"));
		InterstitialManager.dispose("i");
		// After dispose the module is gone, so the new request never makes it ready.
		InterstitialManager.requestInterstitial("i");
		assertFalse(InterstitialManager.isInterstitialReady("i"));
	}

	@Test
	public void missingUnitIdFailsAsInvalidRequest() throws Exception {
		// A null unit id is stored as a null value; the request is expected to fail with error
		// ordinal 4, the invalid-request case.
		init(InterstitialBackendAdMob.class.getName(), "j", null);
		InterstitialManager.requestInterstitial("j");
		assertTrue(AppRun.awaitNative("InterstitialManager.jniFireOnFailedToReceiveInterstitial j 4"));
		assertFalse(InterstitialManager.isInterstitialReady("j"));
		InterstitialManager.dispose("j");
	}

	@Test
	public void unknownModuleTypeRegistersNothing() {
		init("no.such.Backend", "u", "unit");
		InterstitialManager.requestInterstitial("u");
		InterstitialManager.showInterstitial("u");
		AppRun.idle();
		assertFalse(InterstitialManager.isInterstitialReady("u"));
		// No recorded native call may end with the module name u.
		for (String line : AppRun.nativeCalls()) {
			assertFalse(line, line.endsWith(" u"));
		}
	}

	private static void init(String type, String module, String unitId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(module + ".admob.interstitial.id", unitId);
		InterstitialManager.init(type, module, data);
	}
}
