/*
 * Drives Main's bottom bar. After each tap it checks that exactly one fragment is not hidden, that
 * it is the expected tab, and that the title bar shows that tab's title. Last, the booking entry
 * on the Me tab must switch to the order tab and check its bottom-bar button.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.ui.home.HomeFragment;
import com.torsadex.frame.blog.ui.imformation.ImforFragment;
import com.torsadex.frame.blog.ui.me.MeFragment;
import com.torsadex.frame.blog.ui.order.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

	private Main main;

	/** Taps a view and checks the one tab shown and the title bar's title. */
	private void tap(int id, Class<?> tab, int title) {
		main.findViewById(id).performClick();
		// Runs the main looper so the fragment change, and any requests the tab sends, finish
		// before the check.
		settle();
		Fragment shown = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// A second fragment that is not hidden fails here, so hiding the previous tab is
				// part of the check.
				assertEquals(null, shown);
				shown = f;
			}
		}
		assertEquals(tab, shown.getClass());
		assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.titlebar_text_title)).getText().toString());
	}

	@Test
	public void bottomBarShowsEachTabAndBookingGoesToOrders() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		tap(R.id.bottombar_imformation, ImforFragment.class, R.string.information);
		tap(R.id.bottombar_order, OrderFragment.class, R.string.order_title);
		tap(R.id.bottombar_me, MeFragment.class, R.string.me);
		// Returning to Home and then to Me again checks tabs that were shown before, not only tabs
		// added for the first time.
		tap(R.id.bottombar_home, HomeFragment.class, R.string.home_title);
		tap(R.id.bottombar_me, MeFragment.class, R.string.me);
		tap(R.id.me_layout_booking, OrderFragment.class, R.string.order_title);
		assertTrue(((RadioButton) main.findViewById(R.id.bottombar_order)).isChecked());
	}
}
