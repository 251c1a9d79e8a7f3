/*
 * Robolectric tests for the rate-me dialog and the store launch. They check which answer each
 * button reports to native code and that a yes answer opens the given market link. They also check
 * that an empty link falls back to the app's own store page, and that a link nothing can open
 * starts nothing and logs an error.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.AppRun;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateMeTest {

	/** Shows the dialog through the private entry point the game calls and presses a button. */
	private static void answer(String market, int button) throws Exception {
		// The dialog's entry point is private and static, so it is fetched by reflection and
		// invoked with a null receiver; the last string is the market link a yes answer opens.
		Method show = RateMe.class.getDeclaredMethod("showRateMeDialog", String.class, String.class, String.class, String.class, String.class);
		show.setAccessible(true);
		show.invoke(null, "Rate", "Like it", "Yes", "No", market);
		// The dialog appears only after the main looper runs, so idling comes before the latest
		// dialog is fetched; the second idle lets the click's native report go out.
		AppRun.idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		AppRun.idle();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void answersAreReportedAndYesOpensTheStore() throws Exception {
		AppRun.game();
		// An empty link with the neutral button is expected to report false and start no activity.
		answer("", AlertDialog.BUTTON_NEUTRAL);
		assertTrue(AppRun.awaitNative("RateMe.jniOnRateMeClicked false"));
		assertNull(nextStarted());

		answer("https://x.example/r", AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppRun.awaitNative("RateMe.jniOnRateMeClicked true"));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://x.example/r", intent.getDataString());
	}

	@Test
	public void emptyMarketOpensOwnPageAndMissingStoreOnlyLogs() throws Exception {
		AppRun.game();
		// An empty link falls back to the market details page for the app's own package name.
		RateMe.startRateMe("");
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), nextStarted().getDataString());

		// From here on, starting an activity that nothing resolves fails instead of being
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		RateMe.startRateMe("");
		assertNull(nextStarted());
		// The test expects the second entry under the rate me tag to be at error level after the
		// failed start.
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("rate me").get(1).type);
	}
}
