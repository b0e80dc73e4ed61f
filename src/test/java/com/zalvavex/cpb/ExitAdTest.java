/*
 * Checks the exit pop-up after init has loaded the mobile ads. popExitAd is called with a counter
 * as its callback, the window is taken as the application's latest pop-up, and its list rows are
 * checked by title. One row's download button opens the ad link and sends both click logs; Cancel
 * and OK each dismiss the window, and only OK runs the callback.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * popExitAd(): the ads that init loaded, in a pop-up with Cancel and OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

	@Rule
	public AdServer server = new AdServer();

	@Test
	public void exitAdListsTheAdsAndCancelOrOkDismissIt() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		Cpbelex.init(host, "7", reward -> {
		});
		// Waiting for getMobileAd makes sure the ads exist before the pop-up is built from them.
		server.await("method=action.getMobileAd", "appid=7");
		AtomicInteger ok = new AtomicInteger();

		PopupWindow window = popExitAd(ok);
		ListView list = window.getContentView().findViewById(R.id.elex_cpb_exitlist);
		ListAdapter ads = list.getAdapter();
		// All three ads are listed, in the server's order.
		assertEquals(3, ads.getCount());
		String[] titles = { "Castle Quest", "Star Racer", "Farm Days" };
		for (int i = 0; i < titles.length; i++) {
			View row = ads.getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.exitpopadtit_cpb)).getText().toString());
		}

		ads.getView(1, null, list).findViewById(R.id.exitpopaddown_cpb).performClick();
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://market.vendor.example/app102", link.getDataString());
		server.await("cpb_clk_102");
		server.await("xd_clk_102");
		// With activity checking on, the second click must not throw even where the link's intent
		// resolves to no activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ads.getView(1, null, list).findViewById(R.id.exitpopaddown_cpb).performClick();

		// Cancel dismisses the window without running the callback, so the counter stays 0.
		window.getContentView().findViewById(R.id.elex_cpb_exitlistcanbtn).performClick();
		assertFalse(window.isShowing());
		assertEquals(0, ok.get());

		// The first window was dismissed, so a new one is needed to test OK, which dismisses it
		// and runs the callback once.
		window = popExitAd(ok);
		window.getContentView().findViewById(R.id.elex_cpb_exitlistokbtn).performClick();
		assertFalse(window.isShowing());
		assertEquals(1, ok.get());
	}

	/**
	 * The window must be showing as soon as popExitAd returns.
	 */
	private static PopupWindow popExitAd(AtomicInteger ok) {
		Cpbelex.popExitAd(ok::incrementAndGet);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window;
	}
}
