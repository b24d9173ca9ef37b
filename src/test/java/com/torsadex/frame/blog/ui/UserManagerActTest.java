/*
 * Tests the user manager screen. The first test signs a seller in through WXEventHandlerIMPL while
 * Main shows its me tab, opens the manager from the seller panel and logs out through the confirm
 * dialog. It then checks that the customer, stored seller credentials and cookie are cleared and
 * that Main swaps to its signed-out layout. The second checks the entries: name and phone shown
 * from Customer, and the password and phone pages opened with their HttpDictionary URLs. It also
 * checks that binding starts WXEntryActivity with an auth state.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.HttpDictionary;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.wxapi.WXEntryActivity;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.wang.frame.CookieUtil;

/** The user manager's entries and logging out. */
public class UserManagerActTest extends AppTest {

	@Test
	public void logoutClearsTheSessionAndMeShowsSignedOut() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bottombar_me).performClick();
		// Signing in through the handler skips the login screen. Main's seller panel appearing
		// confirms that the sign-in took effect.
		WXEventHandlerIMPL.getInstance(app).sellerLogin("13800138001", "eq123456", false);
		waitFor(() -> main.findViewById(R.id.me_layout_sellerinfo).getVisibility() == View.VISIBLE);
		// A cookie must exist before logout, so its absence afterwards proves logout removed it.
		assertNotNull(CookieUtil.getCookie());
		main.findViewById(R.id.me_layout_sellerinfo).performClick();
		UserManagerAct manager = Robolectric.buildActivity(UserManagerAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		manager.findViewById(R.id.user_layout_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Logout only happens once the dialog's sure button is tapped.
		dialog.findViewById(R.id.sure).performClick();
		assertTrue(manager.isFinishing());
		Customer customer = Customer.getInstance();
		// Logout resets the shared Customer singleton, including the shop info's id, not just the
		// screen.
		assertNull(customer.getUserAccount());
		assertFalse(customer.isSeller());
		assertNull(customer.getShopInfo().getId());
		assertNull(Preferences.getInSharePreferance("sellerId", ""));
		assertNull(Preferences.getInSharePreferance("sellerpwd", ""));
		assertNull(CookieUtil.getCookie());
		// Main learns of the logout after the manager finishes, so its layout change is awaited.
		waitFor(() -> main.findViewById(R.id.me_no_login).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_title_ll).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.me_layout_sellerinfo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.me_login_lay).getVisibility());
	}

	@Test
	public void entriesOpenTheirPagesAndBindWeChatAsksWeChat() {
		Customer customer = Customer.getInstance();
		customer.setUserShortName("李华");
		customer.setUserPhone("13800138001");
		// The name and phone are set before the screen is created, since the activity shows them
		// on creation.
		UserManagerAct manager = Robolectric.buildActivity(UserManagerAct.class).setup().get();
		assertEquals("李华", ((TextView) manager.findViewById(R.id.user_tv_username)).getText().toString());
		assertEquals("13800138001", ((TextView) manager.findViewById(R.id.user_tv_bandphone)).getText().toString());
		manager.findViewById(R.id.user_layout_modify_pwd).performClick();
		// Each entry opens a web page whose "weburl" extra is the matching HttpDictionary
		// constant.
		assertEquals(HttpDictionary.MODIFYPWDURL, shadowOf(manager).getNextStartedActivity().getStringExtra("weburl"));
		manager.findViewById(R.id.user_layout_bandphone).performClick();
		assertEquals(HttpDictionary.PHONEBINDURL, shadowOf(manager).getNextStartedActivity().getStringExtra("weburl"));
		manager.findViewById(R.id.user_layout_bind_wx).performClick();
		// The bind request is started through the application context, so it is read from the
		// application's shadow, not the manager's.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("eq_longin", ask.getStringExtra("_wxapi_sendauth_resp_state"));
	}
}
