/*
 * Checks how Main and the game activity behave as launched by AppRun. It covers unpacking data and
 * showing More Games first, the Play button switching the child to the game, and a switch
 * requested while a child is starting. It also covers GL view resume depending on both resume and
 * window focus, PluginRegistry forwarding lifecycle events and activity results to registered
 * listeners, and the back key. glView reads the lines logged under the Cocos2dxGLSurfaceView tag.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;


import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Records what PluginRegistry hands on. */
	private static class Plugin implements IActivityLifecycleListener, IActivityResultListener {
		/**
		 * Each callback appends one word, and activity results append the request and result
		 * codes, so the order of the calls can be compared as one string.
		 */
		final List<String> calls = new ArrayList<String>();
		public void onCreate() { calls.add("create"); }
		public void onStart() { calls.add("start"); }
		public void onRestart() { calls.add("restart"); }
		public void onResume() { calls.add("resume"); }
		public void onPause() { calls.add("pause"); }
		public void onStop() { calls.add("stop"); }
		public void onDestroy() { calls.add("destroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
	}

	private static List<String> glView() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void launchUnpacksDataShowsMoreGamesAndPlayStartsTheGame() {
		Main main = AppRun.launch();
		// The launch unpacks data under the package's data directory, with version.txt marking it,
		// and starts More Games as the first child with the screen kept on.
		assertTrue(new File("/data/data/com.hg.android.cocos2dx/intdata/version.txt").exists());
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertTrue(main.getCurrentActivity().getWindow().getDecorView().getKeepScreenOn());

		main.getCurrentActivity().findViewById(R.id.moregames_play).performClick();
		AppRun.idle();
		// After Play the current child is the game, which Application.getInstance also returns,
		// with its GL view and text field in place and the GL view's last call onResume.
		Application game = (Application) main.getCurrentActivity();
		assertEquals(game, Application.getInstance());
		assertNotNull(game.findViewById(R.id.gl_surfaceview));
		assertNotNull(game.findViewById(R.id.textField));
		assertTrue(game.getWindow().getDecorView().getKeepScreenOn());
		assertEquals("onResume", glView().get(glView().size() - 1));
	}

	@Test
	public void switchRequestedWhileAChildStartsFollowsIt() {
		Main main = AppRun.launch();
		// The callback asks for a switch back to More Games while the game child is being created;
		// after idling, More Games is the child, so the later request wins.
		main.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof Application) {
					Main.switchActivity(MoreGamesWebActivity.class);
				}
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		main.getCurrentActivity().findViewById(R.id.moregames_play).performClick();
		AppRun.idle();
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
	}

	@Test
	public void glViewResumesOnlyWhenResumedAndFocused() {
		Application game = AppRun.game();
		Instrumentation instrumentation = new Instrumentation();
		ShadowLog.clear();
		// Focus is lost before pause and resume, so the GL view logs only onPause, and onResume
		// follows once focus returns.
		game.onWindowFocusChanged(false);
		instrumentation.callActivityOnPause(game);
		instrumentation.callActivityOnResume(game);
		assertEquals("[onPause]", glView().toString());
		game.onWindowFocusChanged(true);
		assertEquals("[onPause, onResume]", glView().toString());
	}

	@Test
	public void lifecycleAndResultsReachTheirListeners() {
		Application game = AppRun.game();
		Plugin plugin = new Plugin();
		Plugin other = new Plugin();
		PluginRegistry.registerActivityLifecycleListener(plugin);
		int code = PluginRegistry.registerActivityResultListener(plugin);
		int otherCode = PluginRegistry.registerActivityResultListener(other);
		// Each result listener gets its own request code, so results are routed by code.
		assertNotEquals(code, otherCode);

		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(game);
		instrumentation.callActivityOnStop(game);
		instrumentation.callActivityOnRestart(game);
		instrumentation.callActivityOnStart(game);
		instrumentation.callActivityOnResume(game);
		game.onActivityResult(code, 7, null);
		PluginRegistry.unregisterActivityLifecycleListener(plugin);
		PluginRegistry.unregisterActivityResultListener(code);
		// After both unregistrations, neither the second result nor the extra pause reaches
		// plugin, and other gets nothing because no result used its code.
		game.onActivityResult(code, 8, null);
		instrumentation.callActivityOnPause(game);
		assertEquals("[pause, stop, restart, start, resume, result " + code + " 7]", plugin.calls.toString());
		assertTrue(other.calls.isEmpty());
		// PluginRegistry is reached through static calls, so the remaining listener is removed
		// before the test ends.
		PluginRegistry.unregisterActivityResultListener(otherCode);
	}

	@Test
	public void backKeyIsConsumedAndReachesTheGame() {
		Application game = AppRun.game();
		// Back is consumed and reaches the native side once, while menu is not consumed and sends
		// nothing.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals("[PluginRegistry.jniOnBackClicked]", AppRun.nativeCalls().toString());
	}
}
