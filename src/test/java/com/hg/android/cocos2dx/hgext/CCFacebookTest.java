/*
 * Checks the CCFacebook bridge end to end inside a game run by reading the results the native side
 * receives. Every request call returns an id, and answer polls the native log for a success or
 * failure line tagged with the request's type number and that id, so each test pairs a type number
 * with the call that made the request. signIn starts the game, registers the app and completes one
 * authorize, then clears the log so later answers can't match that authorize line. Failures come
 * back as "failed", a status and a message.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.hg.android.cocos2dx.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CCFacebookTest {

	/**
	 * The app id given to registerAppId; appRequestsAndInvites expects it back as the app_id of a
	 * stored app request.
	 */
	private static final String APP = "4711";

	/** Starts the game and registers the app; the native side then signs in. */
	private static void signIn(String permissions) throws InterruptedException {
		// Authorize answers as type 0 with id 0, and an empty payload means success.
		AppRun.game();
		CCFacebook.registerAppId(APP, "secret");
		CCFacebook.requestAuthorize(false, permissions);
		assertEquals("", answer(0, 0));
		// Clearing the log keeps this "0 0" success from answering a later authorize in the same
		// test.
		ShadowLog.clear();
	}

	/** The result the native side got for the request, or "failed <status> <message>". */
	private static String answer(int type, int id) throws InterruptedException {
		// The trailing space keeps id 1 from matching a line for id 12: the prefix " 2 1 " is not
		// the start of " 2 12 ".
		String prefix = " " + type + " " + id + " ";
		// Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
		// posted callbacks run, and the first success or failure line with the prefix wins.
		for (int i = 0; i < 500; i++) {
			AppRun.idle();
			for (String line : AppRun.nativeCalls()) {
				if (line.startsWith("CCFacebook.jniOnRequestSuccess" + prefix)) {
					return line.substring(("CCFacebook.jniOnRequestSuccess" + prefix).length());
				} else if (line.startsWith("CCFacebook.jniOnRequestFailed" + prefix)) {
					// The text after the prefix is the status followed by the message, e.g.
					// "failed 0 The login was canceled.".
					return "failed " + line.substring(("CCFacebook.jniOnRequestFailed" + prefix).length());
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no answer to request " + type + " " + id);
	}

	private static String userId() throws Exception {
		// requestMe with the field "id" is type 2, and only the id is read from its JSON.
		return new JSONObject(answer(2, CCFacebook.requestMe("id"))).getString("id");
	}

	@Test
	public void authorizeWithAndWithoutPermissionsThenLogout() throws Exception {
		signIn(null);
		// Logout is type 1 and answers an empty success, even when repeated after the session is
		// gone.
		int logout = CCFacebook.requestLogout();
		assertEquals("", answer(1, logout));
		assertTrue(!CCFacebook.isSessionValid());
		int again = CCFacebook.requestLogout();
		assertEquals("", answer(1, again));

		ShadowLog.clear();
		CCFacebook.requestAuthorize(true, "email, publish_actions");
		assertEquals("", answer(0, 0));
		// authorizing an open session succeeds at once
		ShadowLog.clear();
		CCFacebook.requestAuthorize(false, null);
		// The log is read without idling, so the success line was written during the call itself
		// and not posted to the looper.
		assertEquals("[CCFacebook.jniOnRequestSuccess 0 0 ]", AppRun.nativeCalls().toString());
	}

	@Test
	public void canceledLoginFailsAuthorize() throws Exception {
		Main main = AppRun.launch();
		CCFacebook.registerAppId(APP, "secret");
		CCFacebook.requestAuthorize(false, null);
		// A canceled result for the default authorize request code ends the pending authorize with
		// status 0 and the canceled-login message.
		CCFacebook.onActivityResult(main, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		assertEquals("failed 0 The login was canceled.", answer(0, 0));
	}

	@Test
	public void storedAndSavedSessionsAreRestored() throws Exception {
		signIn(null);
		Bundle state = new Bundle();
		// The signed-in session is saved into a Bundle before the relaunches below drop the active
		// session.
		CCFacebook.onSaveInstanceState(state);

		// AppRun.game drops the active session first, so validity here comes from registering the
		// app id again and idling.
		AppRun.game();
		CCFacebook.registerAppId(APP, "secret");
		AppRun.idle();
		assertTrue(CCFacebook.isSessionValid());

		Main main = AppRun.launch();
		// On a fresh launch, onCreate with the saved Bundle brings the session back.
		CCFacebook.onCreate(main, state);
		assertTrue(CCFacebook.isSessionValid());
	}

	@Test
	public void requestWithoutSessionFails() throws Exception {
		AppRun.game();
		CCFacebook.registerAppId(APP, "secret");
		// Without an authorize, a type 2 request fails with status 0.
		assertEquals("failed 0 An open session is required for this request.", answer(2, CCFacebook.requestMe(null)));
	}

	@Test
	public void meFriendsAndQueries() throws Exception {
		signIn(null);
		int me = CCFacebook.requestMe(null);
		JSONObject user = new JSONObject(answer(2, me));
		assertEquals("User " + user.getString("id"), user.getString("name"));
		assertEquals("[\"id\"]", new JSONObject(answer(2, CCFacebook.requestMe("id"))).names().toString());
		int friends = CCFacebook.requestFriends();
		// Ids come from one counter across request types: me, then me + 1 for the requestMe inside
		// the assert above, so requestFriends gets me + 2.
		assertEquals(me + 2, friends);
		JSONArray all = new JSONObject(answer(3, friends)).getJSONArray("data");
		// Type 3 returns three friends with uid, name and pic_square, while type 6 app friends
		// returns two.
		assertEquals(3, all.length());
		assertEquals("[\"uid\",\"name\",\"pic_square\"]", all.getJSONObject(0).names().toString());
		assertEquals(2, new JSONObject(answer(6, CCFacebook.requestAppFriends())).getJSONArray("data").length());
		assertEquals(3, new JSONObject(answer(16, CCFacebook.requestRawFQL("SELECT uid FROM user"))).getJSONArray("data").length());
		// A raw FQL query on user works, while one on friend fails with status 0.
		assertTrue(answer(16, CCFacebook.requestRawFQL("SELECT uid2 FROM friend")).startsWith("failed 0 "));
		// In a type 17 batch the results are named query1 and query2 in query order; query1 holds
		// two rows.
		JSONArray batch = new JSONObject(answer(17, CCFacebook.requestRawFQLBatch(new String[] {
				"SELECT name FROM user WHERE is_app_user", "SELECT message FROM apprequest" }))).getJSONArray("data");
		assertEquals("query1 2", batch.getJSONObject(0).getString("name") + " " + batch.getJSONObject(0).getJSONArray("fql_result_set").length());
		assertEquals("query2", batch.getJSONObject(1).getString("name"));
		assertTrue(answer(14, CCFacebook.requestUploadPhoto(new byte[] { 1, 2, 3 })).contains("\"id\""));
	}

	@Test
	public void scoresAndActionsAreStoredAndRead() throws Exception {
		// Posting actions needs publish_actions. A score posted as type 7 is read back by type 8,
		// and an action posted as type 9 is found by type 10 with a null user and with the user's
		// own id.
		signIn("publish_actions");
		String user = userId();
		assertEquals("{\"success\":true}", answer(7, CCFacebook.requestPostScore(42)));
		assertTrue(answer(8, CCFacebook.requestGetScore()).contains("\"score\":42"));

		assertTrue(answer(9, CCFacebook.requestPostAction("run", "race", new String[] { "distance" }, new String[] { "5" })).contains("\"id\""));
		assertTrue(answer(10, CCFacebook.requestGetAction("run", "race", null)).contains("\"distance\":\"5\""));
		assertTrue(answer(10, CCFacebook.requestGetAction("run", "race", user)).contains("\"distance\":\"5\""));
	}

	@Test
	public void appRequestsAndInvites() throws Exception {
		signIn(null);
		String user = userId();
		// The posted request is listed by the graph path as "<request>_<user>". Deleting by the
		// plain request id succeeds, but the combined id is refused with a message naming it.
		String request = new JSONObject(answer(11, CCFacebook.requestPostAppRequest(user, "join", new String[] { "level" }, new String[] { "3" }))).getString("request");
		assertTrue(answer(15, CCFacebook.requestRawGraph(user + "/apprequests")).contains(request + "_" + user));
		JSONObject got = new JSONObject(answer(12, CCFacebook.requestGetAppRequests())).getJSONArray("data").getJSONObject(0);
		assertEquals(user + " " + request + " " + APP + " join {\"level\":\"3\"}", got.getString("recipient_uid") + " "
				+ got.getString("request_id") + " " + got.getString("app_id") + " " + got.getString("message") + " " + got.getString("data"));
		assertEquals("{\"success\":true}", answer(13, CCFacebook.requestDeleteAppRequest(request)));
		assertEquals("failed 0 Unsupported delete request: " + request + "_" + user, answer(13, CCFacebook.requestDeleteAppRequest(request + "_" + user)));

		// A type 4 invite answers the recipient list as uid objects; a type 5 challenge with null
		// recipients fails with status -2 and an empty message.
		assertEquals("[{\"uid\":11},{\"uid\":22}]", answer(4, CCFacebook.requestFriendInvite("hi", "11,22")));
		assertEquals("failed -2 ", answer(5, CCFacebook.requestFriendChallenge("go", null)));
	}
}
