/*
 * Runs the library with nothing listening: before each test the HTTP proxy points at a port that
 * was free a moment ago and is closed again, so every request fails to connect. The tests cover
 * show() before and after init, getEventList and popExitAd with no ads.
 */
package com.zalvavex.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the host gets when the library is not ready or the ad server does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

	@Before
	public void serverDown() throws Exception {
		// The socket closes at the end of the try, leaving the proxy port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			AdServer.proxyTo(socket.getLocalPort());
		}
	}

	@Test
	public void showThrowsBeforeInitAndToastsWhenTheAdListCannotBeHad() throws Exception {
		RuntimeException e = assertThrows(RuntimeException.class, Cpbelex::show);
		assertEquals("CPB is not initialized!", e.getMessage());

		Activity host = Robolectric.setupActivity(Activity.class);
		Cpbelex.init(host, "7", reward -> {
		});
		// After init, show() cannot get the ad list, so it toasts the connect error and starts no
		// screen.
		Cpbelex.show();
		AdServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(host.getString(R.string.elex_cpb_error_connect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void getEventListIsEmptyWhenTheServerDoesNotAnswer() {
		assertTrue(Cpbelex.getEventList().isEmpty());
	}

	@Test
	public void exitAdWithNoAdsCallsOkAtOnce() {
		boolean[] ok = new boolean[1];
		// With no ads loaded, popExitAd runs the callback at once and opens no pop-up window.
		Cpbelex.popExitAd(() -> ok[0] = true);
		assertTrue(ok[0]);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
