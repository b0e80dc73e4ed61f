/*
 * Checks the pop-up ad that init loads, shown as a window by popAd() and as CpbpopadActivity by
 * popAd2(). Before each test the download area is set to the lower 80 percent of the image and the
 * close area to its top right corner, then init runs and the test waits until both the ad and its
 * bitmap are loaded. Taps are given as fractions of the image view's size, so each hits one area.
 * The show count is read from shared preferences under the image URL, and after each test the show
 * limit is raised again.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zalvavex.cpb.model.ClickArea;
import com.zalvavex.view.ClickImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * popAd() and popAd2(): the pop-up ad that init loads, as a window and as a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PopAdTest {

	private static final String IMAGE = "http://img-cdn.vendor.example/ad.png";
	private static final String LINK = "http://market.vendor.example/app201";

	@Rule
	public AdServer server = new AdServer();

	private Activity host;

	@Before
	public void start() throws Exception {
		// The wait at the end of this method would otherwise pass on that earlier bitmap before
		// this init's image arrives.
		Cpbelex.popadimg = null; // the image of an earlier test in this JVM
		// The areas touch only along y = 0.2 at x from 0.8; the taps used, (0.5, 0.6) and (0.9,
		// 0.1), each fall in one area.
		Cpbelex.setPopadDownArea(new ClickArea(0, 1, 0.2f, 1));
		Cpbelex.setPopadCloseArea(new ClickArea(0.8f, 1, 0, 0.2f));
		host = Robolectric.setupActivity(Activity.class);
		Cpbelex.init(host, "7", reward -> {
		});
		server.await("method=mobile.getPopAd", "appid=7");
		AdServer.waitFor(() -> Cpbelex.getPopAd() != null && Cpbelex.popadimg != null);
	}

	@After
	public void stop() {
		// One test lowers the limit to the current count; raising it keeps later inits from
		// dropping the ad.
		Cpbelex.setPopadShowTimes(999);
	}

	@Test
	public void popAdShowsTheImageOpensTheLinkAndCloses() throws Exception {
		// Showing the window adds one to the stored count, e.g. "3" before gives 4 after.
		String before = shownTimes();
		PopupWindow window = popAd();
		ClickImageView image = window.getContentView().findViewById(R.id.adimage_cpb);
		assertSame(Cpbelex.popadimg, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(shownTimes()));

		// (0.5, 0.6) lies in the download area only: the link opens, both click logs are sent and
		// the window stays open.
		tap(image, 0.5f, 0.6f);
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(LINK, link.getDataString());
		server.await("cpb_clk_201");
		server.await("xd_clk_201");
		assertTrue(window.isShowing());
		// With activity checking on, the second tap must not throw where no activity resolves the
		// link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(image, 0.5f, 0.6f);

		// (0.9, 0.1) lies in the close area only: the window is dismissed and no intent is
		// started.
		tap(image, 0.9f, 0.1f);
		assertFalse(window.isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void popAd2ShowsTheAdAsAScreen() throws Exception {
		Cpbelex.popAd2();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(CpbpopadActivity.class.getName(), started.getComponent().getClassName());

		// The screen shows the same shared bitmap, and a download tap opens the link without
		// finishing the screen, even on the second tap with activity checking on.
		CpbpopadActivity screen = Robolectric.buildActivity(CpbpopadActivity.class, started).setup().get();
		ClickImageView image = screen.findViewById(R.id.adimage_cpb);
		assertSame(Cpbelex.popadimg, ((BitmapDrawable) image.getDrawable()).getBitmap());
		tap(image, 0.5f, 0.6f);
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(LINK, link.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(image, 0.5f, 0.6f);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void popAdWhoseImageCannotBeHadIsDropped() throws Exception {
		// The image named here has no data file, so its download gets a 404 and init drops the
		// pop-up ad.
		server.answer("mobile.getPopAd.json", "{\"appid\":\"202\",\"img1\":\"http://img.vendor.example/none.png\"}");
		Cpbelex.init(host, "7", reward -> {
		});
		AdServer.waitFor(() -> Cpbelex.getPopAd() == null);
	}

	@Test
	public void popAdIsDroppedOnceItWasShownAsOftenAsAllowed() throws Exception {
		// Shown once and closed, then the limit is set to the count it reached, so the next init
		// drops the ad and popAd() opens no new window.
		PopupWindow shown = popAd();
		tap(shown.getContentView().findViewById(R.id.adimage_cpb), 0.9f, 0.1f);
		Cpbelex.setPopadShowTimes(Integer.parseInt(shownTimes()));
		Cpbelex.init(host, "7", reward -> {
		});
		AdServer.waitFor(() -> Cpbelex.getPopAd() == null);
		Cpbelex.popAd();
		assertSame(shown, latestWindow());
	}

	/**
	 * The window must be laid out, width above 0, because tap() scales its fractions by the view's
	 * size.
	 */
	private PopupWindow popAd() throws Exception {
		Cpbelex.popAd();
		AdServer.waitFor(() -> latestWindow() != null && latestWindow().isShowing()
				&& latestWindow().getContentView().getWidth() > 0);
		return latestWindow();
	}

	private static PopupWindow latestWindow() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String shownTimes() {
		// The count is kept as a string; it must exist once init has loaded the ad.
		String times = host.getSharedPreferences("com.zalvavex.gdp.cpb", Context.MODE_PRIVATE).getString(IMAGE, null);
		assertNotNull(times);
		return times;
	}

	/**
	 * Sends DOWN then UP at the scaled point; ClickImageView runs its area functions only on UP.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		float px = x * view.getWidth();
		float py = y * view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
	}
}
