/*
 * Drives AdManager from inside a running game activity started by AppRun.game and checks both the
 * ad views it places in the game layout and the lines that reach the native log. Each test calls
 * AdManager's static entry points, waits with AppRun.awaitNative for the callback line the native
 * side must get, then inspects the newest view of a type through last. Meta spots are mapped to
 * concrete spots by window size, so the tablet test sets a wide window through its qualifiers.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	// Spots: 0/1 phone top/bottom, 2 tablet top, 5 level start interstitial, 6/7 banner top/bottom.
	private Application app;

	/**
	 * AdManager is reached only through static calls, so it is disposed after every test;
	 * disposeDropsAdViews shows that once disposed, no AdManager line reaches the native side.
	 */
	@After
	public void dispose() {
		AdManager.dispose();
	}

	/** The view of the type added last to the game layout. */
	private View last(Class<?> type) {
		ViewGroup layout = (ViewGroup)app.findViewById(R.id.layout);
		// Walks the children from the last one backwards and returns the first match, so a view
		// added later wins over an earlier one of the same type; a view of that type must already
		// be in the layout.
		for (int i = layout.getChildCount() - 1; ; i--) {
			if (type.isInstance(layout.getChildAt(i))) {
				return layout.getChildAt(i);
			}
		}
	}

	@Test
	public void phoneBannerOnNarrowWindow() throws Exception {
		app = AppRun.game();
		// On the default narrow window, meta spot 7 maps to phone spot 1 with a width of 320; the
		// flags 4 | 32 (36) are what the assertions below turn into parent-bottom and parent-left
		// alignment.
		AdManager.setPosition(7, 4 | 32, 1, 2, 3, 4, 0, 0);
		assertEquals(1, AdManager.mapMetaSpot(7));
		assertEquals(320, AdManager.getAdWidth(7));
		AdManager.requestAd(7, 1, "publisher");
		assertTrue(AppRun.awaitNative("AdManager.jniOnReceiveAd 1"));
		View ad = last(AdView.class);
		int[] rules = ((RelativeLayout.LayoutParams)ad.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
		// The visibility callback carries meta spot 7 as passed in, and the hidden banner is set
		// to GONE, not INVISIBLE.
		AdManager.setAdVisibility(7, false);
		assertTrue(AppRun.awaitNative("AdManager.jniOnAdVisibilityChanged 7 false"));
		assertEquals(View.GONE, ad.getVisibility());
		// The ImageView added last is the offline banner; clicking it starts an activity whose
		// data string is the configuration_offline_banner_url resource.
		last(ImageView.class).performClick();
		assertEquals(app.getString(R.string.configuration_offline_banner_url), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-hdpi")
	public void tabletBannerOnWideWindow() throws Exception {
		app = AppRun.game();
		assertEquals(2, AdManager.mapMetaSpot(6));
		assertEquals(1092, AdManager.getAdWidth(6));
		assertEquals(135, AdManager.getAdHeight(6));
		AdManager.requestAd(2, 2, "publisher");
		assertTrue(AppRun.awaitNative("AdManager.jniOnReceiveAd 2"));
		assertEquals(View.VISIBLE, last(ImageView.class).getVisibility());
		// requestOfflineBanner adds a new ImageView that starts GONE, and
		// setOfflineBannerVisibility turns that same view VISIBLE.
		AdManager.requestOfflineBanner(7);
		View offline = last(ImageView.class);
		assertEquals(View.GONE, offline.getVisibility());
		AdManager.setOfflineBannerVisibility(7, true);
		assertEquals(View.VISIBLE, offline.getVisibility());
		// Repositioned with these arguments, meta spot 6 maps to phone spot 0 even on this wide
		// window.
		AdManager.setPosition(6, 16, 0, 0, 0, 0, 500, 0);
		assertEquals(0, AdManager.mapMetaSpot(6));
	}

	@Test
	public void interstitialFailsLoadsAndShows() throws Exception {
		app = AppRun.game();
		AdManager.requestAd(4, 4, "publisher");
		// An empty publisher makes preparing interstitial spot 5 fail; preparing it again with a
		// publisher loads it and makes isInterstitialReady true.
		AdManager.prepareAd(5, 5, "");
		assertTrue(AppRun.awaitNative("AdManager.jniOnFailedToReceiveAd 5 4"));
		AdManager.prepareAd(5, 5, "publisher");
		assertTrue(AppRun.awaitNative("AdManager.jniOnReceiveAd 5"));
		assertTrue(AdManager.isInterstitialReady());
		// Requesting the prepared interstitial shows it as a dialog and uses it up, so readiness
		// drops back to false; dismissing that dialog reports jniOnDismissAd 5.
		AdManager.requestAd(5, 5, "publisher");
		assertFalse(AdManager.isInterstitialReady());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(AppRun.awaitNative("AdManager.jniOnDismissAd 5"));
	}

	/**
	 * Invokes the private showForceAdsDialog by reflection with "Ads", an empty string, "Enable"
	 * and the purchase label, then idles so the dialog exists before the latest alert dialog is
	 * read.
	 */
	private static AlertDialog forceAdsDialog(String purchase, boolean isFirstCall) throws Exception {
		Method show = AdManager.class.getDeclaredMethod("showForceAdsDialog", String.class, String.class, String.class, String.class, boolean.class);
		show.setAccessible(true);
		show.invoke(null, "Ads", "", "Enable", purchase, isFirstCall);
		AppRun.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void forceAdsDialogOneOrTwoButtons() throws Exception {
		app = AppRun.game();
		// With an empty purchase label the positive button is GONE and only the neutral button is
		// left; in both calls the boolean on the awaited line equals the isFirstCall passed in.
		AlertDialog dialog = forceAdsDialog("", true);
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRun.awaitNative("AdManager.jniOnRequestEnableAds true"));
		forceAdsDialog("No ads", false).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.awaitNative("AdManager.jniOnRequestPurchaseNoAds false"));
	}

	@Test
	public void disposeDropsAdViews() throws Exception {
		app = AppRun.game();
		// After dispose, neither the earlier request's receive callback nor the visibility change
		// sends any AdManager line, even after idling.
		AdManager.requestAd(0, 0, "publisher");
		AdManager.dispose();
		AdManager.setAdVisibility(0, false);
		AppRun.idle();
		assertFalse(AppRun.nativeCalls().toString().contains("AdManager."));
	}
}
