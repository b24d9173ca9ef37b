/*
 * Drives the splash screen under Robolectric's paused main looper. A seller session saved in the
 * app_wx_config preferences is expected to end up in the Customer singleton, Main is expected to
 * open about one second after setup, and a sign-in is expected to leave a JSESSIONID cookie. Time
 * moves only when a test calls idleFor, so any delay that the splash or the refresh chain posts
 * runs only once a test moves the clock past it.
 */
package com.torsadex.frame.blog.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.blog.AppContext;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.ui.Main;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.wang.frame.CookieUtil;

public class WelComeActivityTest extends AppTest {

	/**
	 * Read when JUnit builds the test instance, which happens before the test body opens any
	 * splash, so this is the handler that was in place before the test.
	 */
	private final Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreCrashHandler() { // the splash installs the app's CrashHandler
		Thread.setDefaultUncaughtExceptionHandler(jvm);
	}

	/** A seller session kept as Preferences.saveUser and saveShopInfo write it; the splash's second passed. */
	private Intent startWithSavedSeller() {
		// commit() rather than apply(), so the write has finished before the splash is built and
		// reads these keys.
		app.getSharedPreferences("app_wx_config", Context.MODE_PRIVATE).edit()
				.putBoolean("isSeller", true).putString("sellerId", "101").putString("sellerName", "13800138001")
				.putString("userAccount", "13800138001").putString("id", "1").putString("shopName", "美家装饰")
				.putString("sellerpwd", Base64.getEncoder().encodeToString("eq123456".getBytes(StandardCharsets.UTF_8)))
				.commit();
		// setup() runs create, start and resume; whatever the splash posts with a delay waits
		// until the looper is idled.
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// 900 ms is short of the splash's wait, so nothing has started yet; the next 200 ms brings
		// the total to 1100 ms, which crosses it, so the wait lies between 900 and 1100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// read only once.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void splashRestoresSessionAndRefreshSignsIn() {
		startWithSavedSeller();
		Customer c = Customer.getInstance();
		assertTrue(c.isSeller());
		assertEquals("13800138001", c.getUserAccount());
		assertEquals("eq123456", c.getSellerPwd());
		assertEquals("美家装饰", c.getShopInfo().getShopName());
		// The cookie is there only after the sign-in has finished, so the check waits for it
		// instead of reading it at once.
		waitFor(() -> CookieUtil.getCookie() != null);
		assertTrue(CookieUtil.getCookie().startsWith("JSESSIONID="));
	}

	/** Leaving the splash within its second starts nothing; back on it, Main opens once, a second later. */
	@Test
	public void leavingWithinTheSecondStartsNothing() {
		// The controller is kept so the test can pause and resume the same splash.
		ActivityController<WelComeActivity> splash = Robolectric.buildActivity(WelComeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Paused at 500 ms and then idled 1000 ms more (1500 ms in all), which is past the point
		// where Main would have opened; the null below shows the start did not run while paused.
		splash.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.resume();
		// After resume, 1100 ms is enough again, so the one-second wait counts from the resume and
		// not from setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(Main.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// The second read is null, so Main was started once, not once for the first resume and
		// again for the second.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/** A second startRefresh (OrderFragment's on status 9) replaces the 20-minute chain, not adds one. */
	@Test
	public void refreshAgainKeepsOneChain() {
		startWithSavedSeller();
		waitFor(() -> CookieUtil.getCookie() != null);
		// At 10 minutes the first chain, started by the splash, has not yet reached its 20-minute
		// turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		String first = CookieUtil.getCookie();
		((AppContext) app).startRefresh();
		// startRefresh signs in at once, which is why a new cookie shows up without moving the
		// clock.
		waitFor(() -> !first.equals(CookieUtil.getCookie()));
		String second = CookieUtil.getCookie();
		// The clock is now at 21 minutes, past the first chain's turn at 20; an unchanged cookie
		// shows that turn was dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // past the first chain's turn
		settle();
		assertEquals(second, CookieUtil.getCookie());
		// 31 minutes: past the new chain's turn at 30 (10 + 20), so the cookie has to change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitFor(() -> !second.equals(CookieUtil.getCookie()));
	}

	/** The seller's orders answer status "9" without a session; the app signs in again. */
	@Test
	public void status9SignsInAgain() {
		Intent next = startWithSavedSeller();
		waitFor(() -> CookieUtil.getCookie() != null);
		// Main now opens with no session cookie.
		CookieUtil.getInstance().setCookie(null); // the session has run out
		// Built with the splash's own intent, so Main gets the same extras the splash sent.
		Robolectric.buildActivity(Main.class, next).setup();
		waitFor(() -> CookieUtil.getCookie() != null);
		// After signing in again the seller id is still the saved 101.
		assertEquals("101", Customer.getInstance().getSellerid());
	}
}
