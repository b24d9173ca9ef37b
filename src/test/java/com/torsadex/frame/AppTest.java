package com.torsadex.frame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torsadex.backend.BackendStub;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.map.MapBean;
import com.torsadex.frame.wxapi.WXEntryActivity;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.wang.frame.CookieUtil;

/**
 * Base of the tests: the server stand-in with fresh seed data, the app's process-wide objects as
 * a fresh start leaves them, and a bounded wait for answers that KJHttp posts to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	protected BackendStub backend;
	protected Application app;

	@Before
	public void freshApp() throws Exception {
		backend = BackendStub.start();
		// reset brings back the seed data, so writes made by an earlier test do not reach this
		// one.
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		// The singletons are refilled in place, so code already holding a reference sees fresh
		// values too.
		renew(Customer.getInstance());
		renew(MapBean.getInstance());
		// Clearing the cached handler makes the next getInstance build one for this test's
		// application.
		Field handler = WXEventHandlerIMPL.class.getDeclaredField("instance");
		handler.setAccessible(true);
		handler.set(null, null);
		// Preferences and cookies are bound to this test's application.
		Preferences.init(app);
		CookieUtil.initCookieUtil(app);
	}

	/** Lets this test's requests still in flight answer now, not into the next test. */
	@After
	public void quiet() {
		// Answers still in flight would otherwise change shared state during the next test.
		settle();
	}

	/** Gives a singleton the field values of a newly made one. */
	private static void renew(Object single) throws Exception {
		Constructor<?> made = single.getClass().getDeclaredConstructor();
		made.setAccessible(true);
		// Built through the private constructor, as the app's own class would build it.
		Object fresh = made.newInstance();
		for (Field f : single.getClass().getDeclaredFields()) {
			// Static fields are skipped because they include the singleton itself.
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				// References are copied, not deep copies.
				f.set(single, f.get(fresh));
			}
		}
	}

	/** The seed seller signs in through the app; the shop's detail arrives too. */
	protected void signInSeller() {
		WXEventHandlerIMPL.getInstance(app).sellerLogin("13800138001", "eq123456", false);
		// Shop id "1" is the seed shop, so the wait ends once the shop detail has been stored.
		waitFor(() -> "1".equals(Customer.getInstance().getShopInfo().getId()));
	}

	/** The seed WeChat customer signs in through the app: it asks WeChat, and WXEntryActivity takes the answer. */
	protected void signInCustomer() {
		WXEventHandlerIMPL.getInstance(app).sendLogin();
		// Builds WXEntryActivity from the intent sendLogin started, and it takes the seed answer.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// A finishing entry means a LoginStep callback has run. The cookie shows the session is
		// set.
		waitFor(() -> entry.isFinishing() && CookieUtil.getCookie() != null);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// In PAUSED mode, answers posted to the main thread run only when the looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				// Gives KJHttp's worker threads real time to finish.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets answers in flight arrive (for checks that something did not happen). */
	protected static void settle() {
		// Always waits the full 700 ms, because there is no condition to end sooner.
		long end = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
