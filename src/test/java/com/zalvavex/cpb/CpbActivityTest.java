/*
 * Drives the ad list screen through a real init against the local ad server. show() starts a host
 * activity, calls Cpbelex.init for app id 7, waits for a given request and for the call that sent
 * it to end, then calls Cpbelex.show() and builds CpbActivity from the intent it started. Each
 * test then reads rows from the list's adapter and clicks their views, checking texts, colours,
 * the opened link and the requests sent back. The AdServer rule gives each test its own data copy,
 * so answer() only changes the test that calls it.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * show(): the ad list screen with the ads and rewards that init loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CpbActivityTest {

	@Rule
	public AdServer server = new AdServer();

	@Test
	public void showListsTheAdsWithTheirRewardsAndOpensAnAd() throws Exception {
		// Awaiting the gift request for g1 means init's reward handling has finished before show()
		// reads the loaded lists.
		CpbActivity screen = show("method=mobile.act_sendgift", "gift=g1");
		ListView list = screen.findViewById(R.id.elex_cpb_listview);
		ListAdapter ads = list.getAdapter();
		assertEquals("the ad whose rewards are all done is left out", 2, ads.getCount());

		View got = ads.getView(0, null, list);
		assertEquals("Castle Quest", text(got, R.id.ItemTitle_cpb));
		assertEquals("Build your castle", text(got, R.id.ItemText_cpb));
		// Row 0's reward was already got, so it shows the got text in the got colour instead of a
		// reward name.
		assertEquals(screen.getString(R.string.elex_cpb_rewardgot), text(got, R.id.RewardInfo));
		assertEquals(screen.getColor(R.color.elex_cpb_rewardgot_color),
				((TextView) got.findViewById(R.id.RewardInfo)).getCurrentTextColor());

		View play = ads.getView(1, null, list);
		assertEquals("Star Racer", text(play, R.id.ItemTitle_cpb));
		assertEquals("10 Coins", text(play, R.id.RewardInfo));
		assertEquals(screen.getColor(R.color.elex_cpb_rewardcolor),
				((TextView) play.findViewById(R.id.RewardInfo)).getCurrentTextColor());
		assertEquals(screen.getString(R.string.elex_cpb_firstevent), text(play, R.id.actioninfo));

		// A reward button click opens the ad link as a VIEW intent and sends three requests: both
		// click logs and an eventRegister for app 102 with event 0.
		play.findViewById(R.id.getRewardBtn).performClick();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://market.vendor.example/app102", link.getDataString());
		server.await("cpb_clk_102");
		server.await("xd_clk_102");
		server.await("method=mobile.eventRegister", "toapp=102", "event=0");
		// With activity checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException; the second click must not let that reach the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		play.findViewById(R.id.getRewardBtn).performClick();

		screen.findViewById(R.id.closecpb).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRowWithNoRewardShowsNoneOfTheRowItWasRecycledFrom() throws Exception {
		// The reward list is replaced before init runs, so app 101 has a single reward, with
		// gavail "0", and the other rows have none.
		server.answer("mobile.act_getinfo.json", "{\"val\":{\"101\":[{\"appid\":\"7\",\"toapp\":\"101\",\"bt\":\"1\","
				+ "\"gid\":\"g2\",\"gname\":\"50 Gems\",\"gimg\":\"http://img.vendor.example/ad.png\","
				+ "\"gavail\":\"0\",\"actid\":\"a2\",\"event\":\"3\",\"evname\":\"Reach level 3\"}]}}");
		ListView list = show("method=mobile.act_getinfo").findViewById(R.id.elex_cpb_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("50 Gems", text(row, R.id.RewardInfo));
		// Passing row as the convert view reuses row 0's views for position 1, a row with no
		// reward, whose reward and action texts must come back empty rather than keep "50 Gems".
		list.getAdapter().getView(1, row, list);
		assertEquals("", text(row, R.id.RewardInfo));
		assertEquals("", text(row, R.id.actioninfo));
	}

	private CpbActivity show(String... awaited) throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		Cpbelex.init(host, "7", reward -> {
		});
		server.await(awaited);
		Cpbelex.show();
		Intent[] started = new Intent[1];
		// The screen may not be started at once, so the main looper is run until an intent
		// appears.
		AdServer.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(CpbActivity.class.getName(), started[0].getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its views exist.
		return Robolectric.buildActivity(CpbActivity.class, started[0]).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
