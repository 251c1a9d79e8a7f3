/*
 * Robolectric tests of the ad manager driving the AdMob backend. Each test lays the game's window
 * out at a chosen pixel size and inits a module with settings prefixed by its name. It then checks
 * the chosen ad size, the native callbacks, the ad view's placement rules and margins, the offline
 * banner and disposal. Views are found among the children of the game's root layout, and an
 * unknown backend class is expected to turn every call into a no-op.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	/**
	 * All three ad unit ids, so the size choice is limited only by the window.
	 */
	private static final String[] IDS = {"admob.banner.id", "p", "admob.tablet.id", "t", "admob.leaderboard.id", "l"};

	private Application game;

	@Before
	public void start() {
		game = AppRun.game();
	}

	@Test
	public void bannerIsPlacedReportedShownAndDisposed() throws Exception {
		// At the default density of one pixel per unit, the 800 px wide window fits the 728x90
		// leaderboard, the largest size when all three ids are set.
		init("b", 800, 600, "admob.banner.id", "p", "admob.tablet.id", "t", "admob.leaderboard.id", "l",
				"admanager.offlinebanner.url", "https://example.com/ad");
		assertEquals(728, AdManager.getAdWidth("b"));
		assertEquals(90, AdManager.getAdHeight("b"));
		AdManager.requestAd("b");
		assertTrue(AppRun.awaitNative("AdManager.jniFireOnReceiveAd b"));
		// After the request both the ad view and the offline banner image are children of the
		// game's layout.
		View ad = child(AdView.class);
		View offline = child(ImageView.class);
		AdManager.setAdVisibility("b", false);
		assertEquals(View.GONE, ad.getVisibility());
		AdManager.setOfflineBannerVisibility("b", false);
		assertEquals(View.GONE, offline.getVisibility());
		// Requesting the offline banner with true makes it visible again, and a click on it opens
		// the configured url.
		AdManager.requestOfflineBanner("b", true);
		assertEquals(View.VISIBLE, offline.getVisibility());
		offline.performClick();
		assertEquals("https://example.com/ad", shadowOf(game).getNextStartedActivity().getDataString());
		// Dispose is expected to detach both views from the layout.
		AdManager.dispose("b");
		assertNull(ad.getParent());
		assertNull(offline.getParent());
	}

	/** At density 2 the leaderboard needs 1456x180 px, the full banner 936x120, the banner 640x100. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void sizeIsTheLargestThatFitsTheWindowLessBorders() throws Exception {
		// 1456 px fits the leaderboard exactly; one pixel less drops to the full banner.
		assertEquals(1456, width(1456, 180, IDS));
		assertEquals(936, width(1455, 180, IDS));
		// A 101 px x border leaves the 1556 px window less than the leaderboard's 1456, so the
		// full banner is chosen.
		assertEquals(936, width(1556, 180, "admob.border.x", "101", "admob.leaderboard.id", "l", "admob.tablet.id", "t"));
		// 935 px is one short of the full banner's 936, so the banner is chosen.
		assertEquals(640, width(935, 180, IDS));
		// With only the banner id set, the banner is chosen however wide the window is.
		assertEquals(640, width(2000, 1000, "admob.banner.id", "p"));
		// Nothing fits, or no id: the request fails as invalid (ordinal 4), the offline banner stays.
		init("n", 639, 100, IDS);
		// The 639 px window is one short of the 640 px banner, the smallest size.
		AdManager.requestAd("n");
		assertTrue(AppRun.awaitNative("AdManager.jniFireOnFailedToReceiveAd n 4"));
		assertEquals(View.VISIBLE, child(ImageView.class).getVisibility());
		AdManager.dispose("n");
		// No ids are set, in a window where every size would fit.
		init("o", 2000, 1000);
		AdManager.requestAd("o");
		assertTrue(AppRun.awaitNative("AdManager.jniFireOnFailedToReceiveAd o 4"));
		AdManager.dispose("o");
	}

	/** Letters: L(eft) R(ight) H(orizontal centre), T(op) B(ottom) V(ertical centre). */
	@Test
	public void anchorBitsBecomeLayoutRules() {
		// A null anchor gives horizontal centre and top; the other strings are anchor bits with
		// the placements they are expected to produce.
		assertEquals("HT", rules(null));
		assertEquals("LB", rules("36"));
		assertEquals("RV", rules("10"));
		assertEquals("LT", rules("60"));
		assertEquals("HV", rules("0"));
	}

	@Test
	public void unknownModulesDoNothing() {
		// An unknown backend class registers no module, so later calls for u must neither throw
		// nor add views, and both sizes read as 0.
		AdManager.init("no.such.Backend", "u", new HashMap<String, String>());
		AdManager.requestAd("u");
		AdManager.setAdVisibility("u", true);
		AdManager.requestOfflineBanner("u", true);
		AdManager.dispose("u");
		assertEquals(0, AdManager.getAdWidth("u"));
		assertEquals(0, AdManager.getAdHeight("u"));
		assertNull(child(ImageView.class));
	}

	/** Lays the game's window out at w x h pixels, then inits module m with its settings. */
	private void init(String m, int w, int h, String... settings) {
		// Measuring and laying out the decor view at exactly w x h gives the window the size that
		// the size tests expect the backend to fit into.
		View decor = game.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < settings.length; i += 2) {
			// Pairs are taken as key then value and stored as module.key.
			data.put(m + "." + settings[i], settings[i + 1]);
		}
		AdManager.init(AdBackendAdMob.class.getName(), m, data);
	}

	private int width(int w, int h, String... settings) {
		init("s", w, h, settings);
		return AdManager.getAdWidth("s");
	}

	/** The rules of the ad view placed with the anchor, and its margins as padding. */
	private String rules(String anchor) {
		init("a", 800, 600, "admob.banner.id", "p", "admob.anchor", anchor, "admob.margin.left", "1",
				"admob.margin.top", "2", "admob.margin.right", "3", "admob.margin.bottom", "4");
		AdManager.requestAd("a");
		View ad = child(AdView.class);
		// The view is disposed before its layout params and padding are read; both stay readable
		// on the detached view.
		AdManager.dispose("a");
		// The int 1 plus an empty string starts string concatenation, so the left side is 1234:
		// margins 1, 2, 3 and 4 expected back as left, top, right and bottom padding.
		assertEquals(1 + "" + 2 + 3 + 4, "" + ad.getPaddingLeft() + ad.getPaddingTop() + ad.getPaddingRight() + ad.getPaddingBottom());
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		int[] verbs = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_VERTICAL};
		String letters = "";
		for (int i = 0; i < verbs.length; i++) {
			// A verb counts as set when its entry in the rules array is non-zero; each set verb
			// adds its letter in LRHTBV order.
			letters += rules[verbs[i]] != 0 ? "LRHTBV".charAt(i) : "";
		}
		return letters;
	}

	private View child(Class<? extends View> type) {
		// The game's root layout, where the ad views are expected as direct children.
		RelativeLayout layout = (RelativeLayout) game.findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return layout.getChildAt(i);
			}
		}
		// Null when no child of that type exists, as for an unknown backend.
		return null;
	}
}
