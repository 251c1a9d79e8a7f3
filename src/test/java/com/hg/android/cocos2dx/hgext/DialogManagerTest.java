/*
 * Checks that each button of a DialogManager dialog reports its index to the native side: 0 for
 * positive, 1 for negative and 2 for neutral. show invokes the private showDialog by reflection
 * and idles so the dialog exists before the latest alert dialog is read; an empty third label
 * hides the neutral button.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.hg.android.cocos2dx.AppRun;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

	/** Shows a dialog through the private entry point the game calls. */
	private static AlertDialog show(String button2) throws Exception {
		Method show = DialogManager.class.getDeclaredMethod("showDialog", String.class, String.class, String.class, String.class, String.class, String.class);
		show.setAccessible(true);
		show.invoke(null, "Title", "Text", "Yes", "No", button2, "en");
		AppRun.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eachButtonReportsItsIndex() throws Exception {
		AppRun.game();
		AlertDialog dialog = show("");
		// With an empty third label the neutral button is GONE, so only two indices can be
		// reported.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.awaitNative("DialogManager.jniOnDialogClicked 0"));

		show("").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppRun.awaitNative("DialogManager.jniOnDialogClicked 1"));

		show("Later").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRun.awaitNative("DialogManager.jniOnDialogClicked 2"));
	}
}
