/*
 * Robolectric tests of the hgutil plugins as the game calls them. They cover analytics hits and
 * session starts and stops, the info dialog's buttons, and Play Games sign-in shared by the
 * clients of one wrapper. Device queries and actions and the more-games cache filled over HTTP are
 * tested too. Analytics output is read back from the backend's log tag and native reports are
 * awaited through AppRun. The more-games tests run a local HTTP server that records each requested
 * path in requested, then wait for the updater thread before asserting.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.WebView;

import com.google.games.GameHelper;
import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgext.Main;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The hgutil plugins as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * Class name passed to each analytics init to select the Google backend.
	 */
	private static final String GOOGLE = AnalyticsBackendGoogle.class.getName();

	/**
	 * Paths the local server was asked for, in arrival order; a Vector because the server's
	 * handler thread adds to it while the test thread reads it.
	 */
	private final List<String> requested = new Vector<String>();

	/**
	 * Arguments alternate key and value; calling with none gives the empty map used for a missing
	 * application id.
	 */
	private static HashMap<String, String> data(String... pairs) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	private static Intent nextOpened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the analytics service was told, the timings' milliseconds as "ms". */
	private static List<String> told() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			// Timings differ from run to run, so every value=digits becomes value=ms, which also
			// masks event values such as 5.
			lines.add(item.msg.replaceAll("value=\\d+", "value=ms"));
		}
		return lines;
	}

	@Test
	public void analyticsLogsEventsTimingsAndViews() {
		AppRun.game();
		AnalyticsManager.init(GOOGLE, "ga", data("ga.google.application.identifier", "UA-1"));
		AnalyticsManager.logEvent("ga", "start");
		AnalyticsManager.logEventWithValue("ga", "coins", 5);
		AnalyticsManager.logEventWithParameters("ga", "buy", data("item", "sword"));
		AnalyticsManager.logTimedEvent("ga", "level");
		AnalyticsManager.endTimedEvent("ga", "level");
		AnalyticsManager.logTimedEventWithParameters("ga", "boss", data("hero", "knight"));
		AnalyticsManager.enterView("ga", "menu");
		AnalyticsManager.dispose("ga");
		// Each untimed event becomes an event hit, and the ended level timing has an empty label.
		// The unended boss timing, with its parameter, appears only at dispose, after the view hit
		// and carrying its screen, followed by the session timing and the activity stop.
		assertEquals(List.of("activity start Application",
				"UA-1 {hit=event, category=start, action=start, value=ms}",
				"UA-1 {hit=event, category=coins, action=coins, value=ms}",
				"UA-1 {hit=event, category=buy, action=item, label=sword, value=ms}",
				"UA-1 {hit=timing, category=level, value=ms, variable=level, label=}",
				"UA-1 {hit=appview, screen=menu}",
				"UA-1 {hit=timing, category=boss, value=ms, variable=hero, label=knight, screen=menu}",
				"UA-1 {hit=timing, category=Session, variable=Session, value=ms, screen=menu}",
				"activity stop Application"), told());
	}

	@Test
	public void analyticsSessionsFollowTheGameUnlessManual() {
		AppRun.game();
		// Starts so far: gone, main and extra start one each, 3 in all, while shop, under manual
		// session management, starts none; gone's dispose adds one stop.
		AnalyticsManager.init(GOOGLE, "gone", data("gone.google.application.identifier", "UA-G"));
		AnalyticsManager.dispose("gone");
		AnalyticsManager.init(GOOGLE, "main", data("main.google.application.identifier", "UA-A"));
		AnalyticsManager.init(GOOGLE, "extra", data("extra.google.application.identifier", "UA-E"));
		AnalyticsManager.init(GOOGLE, "shop", data("shop.google.application.identifier", "UA-M",
				"shop.google.manual.session.management", "true"));
		assertEquals(3, Collections.frequency(told(), "activity start Application"));
		AnalyticsManager.dispose("extra");
		// The resume and pause of shop add a fourth start and a stop; pausing and resuming the
		// game's child activities then stops main and starts it again, the fifth start.
		AnalyticsManager.resumeSession("shop");
		AnalyticsManager.pauseSession("shop");
		LocalActivityManager children = Main.getInstance().getLocalActivityManager();
		children.dispatchPause(false);
		children.dispatchResume();
		// The list is read before the last disposals, so their stops are not counted: the stops
		// are gone, extra, shop and main, 4 in all.
		List<String> told = told();
		AnalyticsManager.dispose("main");
		AnalyticsManager.dispose("shop");
		// Only "main" follows the game: it stops and starts again, "shop" stays paused.
		assertEquals(5, Collections.frequency(told, "activity start Application"));
		assertEquals(4, Collections.frequency(told, "activity stop Application"));
	}

	@Test
	public void analyticsInitWithoutApplicationIdFails() {
		AppRun.game();
		// Init without an application id throws and leaves no module, so a later event for it logs
		// nothing.
		assertThrows(RuntimeException.class, () -> AnalyticsManager.init(GOOGLE, "none", data()));
		AnalyticsManager.logEvent("none", "start");
		assertEquals(List.of(), told());
	}

	private static AlertDialog requestDialog(String module) {
		// Settings for the title, the message, both button labels and the policy link.
		DialogManager.init(DialogBackendInfoDialog.class.getName(), module, data(module + ".info.title", "About",
				module + ".info.message", "Hello", module + ".info.back.button", "Back",
				module + ".info.policy.button", "Policy", module + ".info.policy.url", "https://example.com/"));
		// The dialog shows only after idling; the module is disposed before any button is pressed,
		// and the presses are still expected to be reported.
		DialogManager.requestDialog(module, 0);
		AppRun.idle();
		DialogManager.dispose(module);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dialogShowsItsTextsAndReportsEachButton() throws InterruptedException {
		AppRun.game();
		AlertDialog dialog = requestDialog("about");
		assertEquals("About", shadowOf(dialog).getTitle());
		assertEquals("Hello", shadowOf(dialog).getMessage());
		assertEquals("Back", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Policy", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Back is the positive button and reports 1; Policy is the negative button, reports 0 and
		// opens its url; cancelling reports 1, like Back.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.awaitNative("DialogManager.jniFireOnDialogButtonClicked about 1"));
		requestDialog("policy").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppRun.awaitNative("DialogManager.jniFireOnDialogButtonClicked policy 0"));
		Intent opened = nextOpened();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/", opened.getAction() + " " + opened.getData());
		requestDialog("cancel").cancel();
		assertTrue(AppRun.awaitNative("DialogManager.jniFireOnDialogButtonClicked cancel 1"));
	}

	/**
	 * Records each listener callback as a short word, so the order of sign-in events can be
	 * compared between clients.
	 */
	private static class Client implements GameHelper.GameHelperListener {
		final List<String> heard = new ArrayList<String>();
		public void onSignInSucceeded(GameHelper helper) { heard.add("in"); }
		public void onSignInFailed() { heard.add("failed"); }
		public void onSignOut() { heard.add("out"); }
		public void onClosedUI() { heard.add("closed"); }
		public void onPlayServicesWillStop() { heard.add("stop"); }
	}

	@Test
	public void playGamesSharesOneSignInAmongItsClients() {
		Application game = AppRun.game();
		GooglePlayServicesWrapper wrapper = GooglePlayServicesWrapper.getInstance();
		int resolveCode = wrapper.getHandleErrorResultCode();
		Client first = new Client();
		Client second = new Client();
		GameHelper helper = wrapper.attachClient(1, first);
		AppRun.idle();
		// The second client attaches after the first has signed in and hears the sign-in at once.
		wrapper.attachClient(1, second);
		assertEquals(List.of("in"), second.heard);
		// After an unused result code with a reconnect request, and the resolution code answered
		// first with cancel and then with ok, plus the stop and resume below, both clients are
		// expected to have heard in, stop, out, failed, in, in.
		game.onActivityResult(wrapper.getUnusedResultCode(), GameHelper.RESULT_RECONNECT_REQUIRED, null);
		game.onActivityResult(resolveCode, Activity.RESULT_CANCELED, null);
		game.onActivityResult(resolveCode, Activity.RESULT_OK, null);
		AppRun.idle();
		LocalActivityManager children = Main.getInstance().getLocalActivityManager();
		children.dispatchPause(false);
		// Stopping the child activities leaves the shared helper signed out; resuming and idling
		// signs it in again.
		children.dispatchStop();
		assertFalse(helper.isSignedIn());
		children.dispatchResume();
		AppRun.idle();
		assertEquals(List.of("in", "stop", "out", "failed", "in", "in"), first.heard);
		assertEquals(first.heard, second.heard);
		wrapper.detachClient(first);
		wrapper.detachClient(second);
		// With every client detached, getInstance is expected to build a new wrapper whose helper
		// differs from the old one.
		GooglePlayServicesWrapper fresh = GooglePlayServicesWrapper.getInstance();
		assertNotSame(wrapper, fresh);
		assertNotSame(helper, fresh.attachClient(1, first));
		fresh.detachClient(first);
	}

	@Test
	public void deviceAnswersAndActs() {
		Application game = AppRun.game();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(CCDevicePlatform.isVibraSupported());
		// Vibrate takes seconds: 0.25 is expected as 250 ms.
		CCDevicePlatform.vibrate(0.25f);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		// The manifest's version equals the fallback, so the installed one is changed here.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "2.3.4";
		assertEquals("2.3.4", CCDevicePlatform.getVersionNumber());
		// The package name comes from the running package, and the device and vendor names from
		// Build.
		assertEquals("com.hg.android.cocos2dx", CCDevicePlatform.getPackageName());
		assertEquals(Build.MODEL, CCDevicePlatform.getDeviceName());
		assertEquals(Build.MANUFACTURER, CCDevicePlatform.getVendorName());
		CCDevicePlatform.openURL("https://example.com/");
		Intent opened = nextOpened();
		assertEquals(Intent.ACTION_VIEW + " https://example.com/", opened.getAction() + " " + opened.getData());
		// From here on, starting an activity that nothing resolves fails, so the unknown nothing:
		// scheme opens nothing and the call returns without throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		CCDevicePlatform.openURL("nothing:page");
		assertNull(nextOpened());
		// The keep-screen-on flag shows on the GL surface view only after idling.
		CCDevicePlatform.setKeepScreenOn(true);
		AppRun.idle();
		assertTrue(game.findViewById(R.id.gl_surfaceview).getKeepScreenOn());
	}

	/** A zip with the named entries, their contents unique to this run. */
	private static byte[] zip(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				// The entry name plus System.nanoTime makes each zip's bytes, and so its hash,
				// differ from every earlier one.
				zip.write((name + System.nanoTime()).getBytes());
			}
		}
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		// BigInteger with sign 1 reads the digest as positive, and %032x pads leading zeros up to
		// the full 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/** Serves the zip and the hash on this machine and waits for MoreGames.init's update. */
	private void updateMoreGames(byte[] zip, String md5) throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			// Any path ending in .md5 gets the hash; every other path gets the zip.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".md5") ? md5.getBytes() : zip;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/games.zip";
		MoreGames.init("moregames", "mg", data("mg.moregames.url", url));
		// The updater runs on its own thread, found by class name among all live threads and
		// joined for at most 5 seconds so the asserts see its finished work.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("MoreGamesCacheUpdater")) {
				thread.join(5000);
			}
		}
		// Stops the server with no delay once the update is done.
		server.stop(0);
	}

	@Test
	public void moreGamesFillsTheCacheAndShowsIt() throws Exception {
		AppRun.game();
		byte[] zip = zip("index.html", "img/logo.png");
		// A fresh zip with a matching hash is expected to be unpacked into the cache subdirectory
		// and its hash stored.
		updateMoreGames(zip, md5(zip));
		assertEquals(md5(zip), MoreGames.getCachedHash());
		File cache = new File(Application.getInstance().getCacheDir(), MoreGames.CACHE_SUBDIR);
		assertTrue(new File(cache, "img/logo.png").exists());
		// Showing more games and pressing play reports the play button for mgA; the web activity
		// then loads the cached index.html from a file url, with file access on.
		MoreGames.displayMoreGames("mgA");
		assertTrue(AppRun.awaitNative("MoreGames.jniFireOnPlayButtonClicked mgA"));
		Main.switchActivity(MoreGamesWebActivity.class);
		WebView page = Main.getInstance().getCurrentActivity().findViewById(com.hg.android.cocos2dx.R.id.moregames_webview);
		assertEquals("file://" + cache + "/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getAllowFileAccess());
	}

	@Test
	public void moreGamesKeepsTheCacheUnlessANewZipMatches() throws Exception {
		AppRun.game();
		// Without a url no request is made, as the recorded paths show.
		MoreGames.init("moregames", "mg", data());
		byte[] zip = zip("index.html");
		// The first update fetches the hash, then the zip. The second sees the same hash and
		// fetches only the hash. The third gets a new zip whose hash does not match, so the zip is
		// fetched but the cached hash stays that of the first zip.
		updateMoreGames(zip, md5(zip));
		updateMoreGames(zip, md5(zip));
		updateMoreGames(zip("index.html"), md5(new byte[0]));
		assertEquals(md5(zip), MoreGames.getCachedHash());
		assertEquals(List.of("/games.md5", "/games.zip", "/games.md5", "/games.md5", "/games.zip"), requested);
		// An entry named ../escaped.html must not land outside the cache, though the zip is still
		// accepted and its hash stored.
		byte[] escaping = zip("index.html", "../escaped.html");
		updateMoreGames(escaping, md5(escaping));
		assertEquals(md5(escaping), MoreGames.getCachedHash());
		assertFalse(new File(Application.getInstance().getCacheDir(), "escaped.html").exists());
	}
}
