package com.hg.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.hg.android.cocos2dx.hgext.CCFacebook;
import com.hg.android.cocos2dx.hgext.Main;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its launcher does and reads what reached the native side. Main is never
 * destroyed: its onDestroy ends the process.
 */
public final class AppRun {

	/**
	 * Launches Main, which shows the More Games page first. A launch is a new process: the
	 * Facebook session a former launch left is dropped first.
	 */
	public static Main launch() {
		CCFacebook.onDestroy();
		Session.setActiveSession(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	/** Launches Main and presses Play: the game activity is then Main's child. */
	public static Application game() {
		Main main = launch();
		main.getCurrentActivity().findViewById(R.id.moregames_play).performClick();
		idle();
		return (Application) main.getCurrentActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The calls that reached the native side so far, one line each. */
	public static List<String> nativeCalls() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main looper until the native side received the line, for up to five seconds. */
	public static boolean awaitNative(String line) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (nativeCalls().contains(line)) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
