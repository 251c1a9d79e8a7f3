package com.hg.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.android.cocos2dx.hgext.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host here, Robolectric: launches hgext.Main as the launcher does, from the
 * real manifest and resources, and prints the app's log (what Main and its children do, and each
 * call that reaches the native side, tag "native") and the screens it shows. It then presses Play
 * and, in the game, the back key, which the game hears.
 * Main is not destroyed: that ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show("First screen", main.getCurrentActivity());

		main.getCurrentActivity().findViewById(R.id.moregames_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show("After Play", main.getCurrentActivity());

		main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void show(String title, Activity activity) {
		System.out.println("== " + title + ": " + activity.getClass().getName());
		show(activity.findViewById(android.R.id.content), "  ");
	}

	private static void show(View view, String indent) {
		String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
