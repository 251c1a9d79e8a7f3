/*
 * Checks that LicenseCheckerWrapper reports a refused license to the native side and stays silent
 * when there is no checker or the game is finishing. refusals idles the looper before counting
 * REFUSED lines, so the count includes callbacks that were posted. The wrapper is cleaned up after
 * each test.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerWrapperTest {
	private static final String REFUSED = "LicenseCheckerWrapper.jniOnLicenseDisallowed false";

	@After
	public void cleanup() {
		LicenseCheckerWrapper.cleanup();
	}

	private static int refusals() {
		AppRun.idle();
		return Collections.frequency(AppRun.nativeCalls(), REFUSED);
	}

	@Test
	public void checkReportsTheRefusal() throws Exception {
		AppRun.game();
		LicenseCheckerWrapper.initialize("key", "c2FsdA==");
		LicenseCheckerWrapper.doCheck();
		assertTrue(AppRun.awaitNative(REFUSED));
	}

	@Test
	public void checksWithoutCheckerOrWhileFinishingReportNothing() throws Exception {
		Application game = AppRun.game();
		// Before initialize there is no checker, so a check reports nothing.
		LicenseCheckerWrapper.doCheck();
		assertEquals(0, refusals());

		// With this second argument the check is still refused.
		LicenseCheckerWrapper.initialize("key", "not Base64!");
		LicenseCheckerWrapper.doCheck();
		assertTrue(AppRun.awaitNative(REFUSED));

		LicenseCheckerWrapper.cleanup();
		// After cleanup a check adds no refusal, so the count stays at 1.
		LicenseCheckerWrapper.doCheck();
		assertEquals(1, refusals());

		LicenseCheckerWrapper.initialize("key", "c2FsdA==");
		LicenseCheckerWrapper.doCheck();
		// Finishing the game before the looper runs keeps this check's refusal from being
		// reported.
		game.finish();
		assertEquals(1, refusals());
	}
}
