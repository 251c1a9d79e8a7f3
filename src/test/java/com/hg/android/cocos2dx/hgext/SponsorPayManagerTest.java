/*
 * Robolectric tests of the sponsor manager against SponsorPayPublisher. They cover interstitial
 * success and failure, coin deltas, unlocked items, the two offer walls and the stored user id.
 * Each result is checked through the recorded native calls or the activities started for a result.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hg.android.cocos2dx.AppRun;
import com.hg.android.cocos2dx.Application;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SponsorPayManagerTest {

	/**
	 * Counts recorded native calls that start with the prefix, so a repeated report shows up as a
	 * count above one.
	 */
	private static int count(String prefix) {
		return (int)AppRun.nativeCalls().stream().filter(line -> line.startsWith(prefix)).count();
	}

	@Test
	public void interstitialShowsOrFails() throws Exception {
		AppRun.game();
		SponsorPayManager.loadShowInterstitial("sp");
		assertTrue(AppRun.awaitNative("SponsorPayManager.jniOnWillShowInterstitial sp"));
		// An empty placement is expected to fail, reported with an empty id after the trailing
		// space.
		SponsorPayManager.loadShowInterstitial("");
		assertTrue(AppRun.awaitNative("SponsorPayManager.jniOnInterstitialRequestError "));
	}

	@Test
	public void coinsOnlyPositiveDelta() throws Exception {
		AppRun.game();
		SponsorPayManager.register("coins", "token");
		// The 2.5 credited coins are expected to arrive as 3; the second request finds no new
		// delta, so after idling exactly one earned call exists.
		SponsorPayPublisher.creditCoins("coins", 2.5);
		SponsorPayManager.requestCoins("coins");
		assertTrue(AppRun.awaitNative("SponsorPayManager.jniOnCoinsEarned 3 coins"));
		SponsorPayManager.requestCoins("coins");
		AppRun.idle();
		assertEquals(1, count("SponsorPayManager.jniOnCoinsEarned"));
	}

	@Test
	public void unlockedItemsOnly() throws Exception {
		AppRun.game();
		SponsorPayManager.register("unlock", "token");
		SponsorPayPublisher.setItem("unlock", "sword", true);
		SponsorPayPublisher.setItem("unlock", "shield", false);
		// Of the two items only the unlocked sword is expected, and only once.
		SponsorPayManager.requestUnlockItems("unlock");
		assertTrue(AppRun.awaitNative("SponsorPayManager.jniOnUnlockItemsReceived sword unlock"));
		assertEquals(1, count("SponsorPayManager.jniOnUnlockItemsReceived"));
	}

	@Test
	public void offerWallsStartForResult() throws Exception {
		Application app = AppRun.game();
		SponsorPayManager.displayOfferWall("wall");
		SponsorPayManager.displayUnlockOfferWall("sword", "Sword", "wall");
		AppRun.idle();
		// The unlock wall, started last, is expected first from the shadow, so the two are read in
		// reverse start order.
		IntentForResult unlock = shadowOf(app).getNextStartedActivityForResult();
		IntentForResult wall = shadowOf(app).getNextStartedActivityForResult();
		// Request code 0xff marks the plain wall and 0xfe the unlock wall; the plain wall carries
		// the user id and the unlock wall the item id.
		assertEquals(0xff, wall.requestCode);
		assertEquals(SponsorPayManager.getUuid().toString(), wall.intent.getStringExtra("userId"));
		assertEquals(0xfe, unlock.requestCode);
		assertEquals("sword", unlock.intent.getStringExtra("unlockItemId"));
	}

	@Test
	public void uuidIsKeptInPreferences() throws Exception {
		AppRun.game();
		Field cached = SponsorPayManager.class.getDeclaredField("mUuid");
		cached.setAccessible(true);
		// Clearing the static cache makes the next getUuid produce the id again; after the second
		// clear, equality shows the value came back from preferences, not memory.
		cached.set(null, null);
		UUID first = SponsorPayManager.getUuid();
		cached.set(null, null);
		assertEquals(first, SponsorPayManager.getUuid());
	}
}
