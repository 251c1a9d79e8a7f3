/*
 * Checks ChartboostManager's interstitial flow inside a game run: caching, showing, and closing by
 * the back key, and how registering and activity stop and start gate both showing and back-key
 * handling. Its entry points are private statics taking Strings, reached through call by
 * reflection, and its singleton field is cleared after each test. back counts how often the back
 * key got through to the game, so a press an interstitial consumes leaves the count unchanged.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostManagerTest {

	private Application app;

	@After
	public void dispose() throws Exception {
		// Clearing sharedInstance makes the next test's register start from no instance.
		Field instance = ChartboostManager.class.getDeclaredField("sharedInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Calls a static entry point of the native side. */
	private static Object call(String name, Object... args) throws Exception {
		// Every parameter type is String, so only entry points taking only Strings can be reached;
		// the result is whatever the method returns, e.g. a Boolean from isInterstitialReady.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = ChartboostManager.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	/** Presses back; returns how often the key has reached the game. */
	private int back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return Collections.frequency(AppRun.nativeCalls(), "PluginRegistry.jniOnBackClicked");
	}

	private void cacheAndShow(String location) throws Exception {
		call("cacheInterstitial", location);
		assertTrue(AppRun.awaitNative("ChartboostManager.jniDidCacheInterstitial " + location));
		assertEquals(true, call("isInterstitialReady", location));
		call("showInterstitial", location);
	}

	@Test
	public void backKeyClosesShownInterstitial() throws Exception {
		app = AppRun.game();
		call("register", "app", "signature");
		cacheAndShow("level");
		assertTrue(AppRun.awaitNative("ChartboostManager.jniDidShowInterstitial level"));
		// Focus is moved to the text field first so the test can tell that closing the
		// interstitial hands focus back to the GL surface view.
		app.findViewById(R.id.textField).requestFocus();
		// The shown interstitial consumes back, so the count stays 0, and both the close and the
		// dismiss lines reach the native side.
		assertEquals(0, back());
		assertTrue(AppRun.awaitNative("ChartboostManager.jniDidCloseInterstitial level"));
		assertTrue(AppRun.nativeCalls().contains("ChartboostManager.jniDidDismissInterstitial level"));
		assertTrue(app.findViewById(R.id.gl_surfaceview).isFocused());
	}

	@Test
	public void lifecycleAndBackKeyOnlyWhenActivated() throws Exception {
		app = AppRun.game();
		// Before register, back reaches the game (count 1) and onStop leaves the manager not
		// activated.
		assertEquals(1, back());
		PluginRegistry.onStop();
		assertFalse(ChartboostManager.isActivated());
		call("register", "app", "signature");
		PluginRegistry.onStop();
		cacheAndShow("pause");
		// Showing while stopped fails even though caching succeeded, and back then reaches the
		// game again (count 2).
		assertTrue(AppRun.awaitNative("ChartboostManager.jniDidFailToLoadInterstitial pause"));
		assertEquals(2, back());
		// After onStart, showing works and back is consumed, so the count stays at 2.
		PluginRegistry.onStart();
		call("showInterstitial", "pause");
		assertTrue(AppRun.awaitNative("ChartboostManager.jniDidShowInterstitial pause"));
		assertEquals(2, back());
	}
}
