/*
 * Runs every FlurryManager call once in order and compares the lines logged under the FlurryAgent
 * tag. The end-session line counts the four logEvent calls, but not endTimedEvent. The session
 * start line shows values the test never passes, since startFlurrySession got only the key. After
 * dispose, sharedInstance returns a new object.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.hg.android.cocos2dx.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryManagerTest {

	@Test
	public void sessionAndEventsReachFlurry() {
		AppRun.game();
		FlurryManager.setup();
		FlurryManager shared = FlurryManager.sharedInstance();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("level", "3");

		FlurryManager.startFlurrySession("KEY");
		FlurryManager.logEvent("plain");
		FlurryManager.logEvent("timed", true);
		FlurryManager.logEvent("won", parameters);
		FlurryManager.logEvent("round", parameters, true);
		FlurryManager.endTimedEvent("timed");
		FlurryManager.endFlurrySession();
		FlurryManager.dispose();

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList(
				"start session KEY (continue 30000 ms, capture exceptions true)",
				"event plain", "event timed timed", "event won {level=3}", "event round {level=3} timed",
				"end timed event timed after 0 ms", "end session KEY after 4 events"), logged);
		assertNotSame(shared, FlurryManager.sharedInstance());
	}
}
