/*
 * Checks the Cpbelex calls that only exchange requests with the ad server. Each test starts from
 * an init for app id 7 on a fresh host activity, with every reward the callback receives kept in a
 * list. The asserts go by the URLs the AdServer rule records, matched by their parts.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zalvavex.cpb.model.Reward;
import com.zalvavex.cpb.model.Userinfo;
import com.zalvavex.util.HttpUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs that only talk to the ad server, called as a host app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CpbelexTest {

	@Rule
	public AdServer server = new AdServer();

	private final List<Reward> rewards = new CopyOnWriteArrayList<Reward>();

	@Before
	public void start() throws Exception {
		Cpbelex.init(Robolectric.setupActivity(Activity.class), "7", rewards::add);
	}

	@Test
	public void initHandsOnAndSendsTheRewardToGetAndReportsTheInstall() throws Exception {
		// init asks the server to send gift g1 for app 101 and hands exactly one reward, g1, to
		// the callback.
		server.await("method=mobile.act_sendgift", "gift=g1", "toapp=101", "actid=a1");
		assertEquals(1, rewards.size());
		assertEquals("g1", rewards.get(0).getGid());
		// init must have set the uid before sending; the same uid appears in the gift request and
		// the eventAchieve request for event 0.
		String uid = Userinfo.getInstance().getUserinfo();
		assertNotNull(uid);
		server.await("method=mobile.act_sendgift", "uid=" + uid);
		server.await("method=mobile.eventAchieve", "appid=7", "event=0", "uid=" + uid);
	}

	@Test
	public void finishEventReportsTheEvent() throws Exception {
		Cpbelex.finishEvent("5");
		server.await("method=mobile.eventAchieve", "appid=7", "event=5");
	}

	@Test
	public void getEventListGivesTheEventIdsOfTheServer() {
		// The ids come in the order the server's data gives them.
		assertEquals(Arrays.asList("0", "3", "5"), Cpbelex.getEventList());
	}

	@Test
	public void httpUtilsGiveTheAnswerOfTheServerAndNullForAnErrorStatus() {
		// The answer body is trimmed before comparing; an unknown method gets a 404, for which
		// getStringFromUrl gives null.
		assertEquals("{\"status\": \"1\"}", HttpUtils.postRequest(
				"http://cpb.vendor.example/api/?method=mobile.eventAchieve", "event=5", null, null, 3).trim());
		assertNull(HttpUtils.getStringFromUrl("http://cpb.vendor.example/api/?method=mobile.none", 3));
	}
}
