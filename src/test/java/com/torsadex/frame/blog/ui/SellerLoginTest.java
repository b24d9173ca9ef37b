/*
 * Covers the seller login screen. A right password, entered after reaching the screen from Main's
 * me tab, finishes the screen, and Main then shows the shop's name with its title row hidden.
 * Empty fields and a wrong password each toast and leave the screen open with no cookie stored. A
 * register page result writes the returned account into the account field.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.wang.frame.CookieUtil;

/** Seller login. */
public class SellerLoginTest extends AppTest {

	private SellerLogin login;

	private void submit(String account, String password) {
		((TextView) login.findViewById(R.id.login_et_uid)).setText(account);
		((TextView) login.findViewById(R.id.login_et_pwd)).setText(password);
		// The fields are filled before the click, since the login button reads them when it is
		// tapped.
		login.findViewById(R.id.login_btn_login).performClick();
	}

	@Test
	public void rightPasswordSignsInAndMeShowsTheShop() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bottombar_me).performClick();
		main.findViewById(R.id.me_tv_other).performClick();
		// Login is started from the intent Main recorded, so its outcome is what Main's me panel
		// reacts to.
		login = Robolectric.buildActivity(SellerLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
		submit("13800138001", "eq123456");
		waitFor(login::isFinishing);
		// Main updates after the login finishes, so this is awaited rather than checked at once.
		waitFor(() -> main.findViewById(R.id.me_login_lay).getVisibility() == View.VISIBLE);
		assertEquals("美家装饰", ((TextView) main.findViewById(R.id.me_tv_sellername)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.me_title_ll).getVisibility());
	}

	@Test
	public void emptyFieldsAndWrongPasswordStay() {
		login = Robolectric.buildActivity(SellerLogin.class).setup().get();
		// Empty-field checks toast at once without a request, which is why no wait precedes these
		// asserts.
		submit("", "eq123456");
		assertEquals(app.getString(R.string.account_not_empty), ShadowToast.getTextOfLatestToast());
		submit("13800138001", "");
		assertEquals(app.getString(R.string.password_not_empty), ShadowToast.getTextOfLatestToast());
		submit("13800138001", "eq654321");
		// A wrong password is only known once the request returns, so its toast is awaited.
		waitFor(() -> app.getString(R.string.me_phone_login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login must leave no session cookie behind.
		assertNull(CookieUtil.getCookie());
	}

	@Test
	public void registerPageResultFillsTheAccount() {
		login = Robolectric.buildActivity(SellerLogin.class).setup().get();
		login.findViewById(R.id.me_seller_regist).performClick();
		IntentForResult page = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(app.getString(R.string.me_seller_regist), page.intent.getStringExtra("name"));
		// The register page reports a new account with result code SAVEUSERNAME and the account in
		// the "userAccount" extra.
		shadowOf(login).receiveResult(page.intent, WebActivit.SAVEUSERNAME,
				new Intent().putExtra("userAccount", "13900139002"));
		assertEquals("13900139002", ((TextView) login.findViewById(R.id.login_et_uid)).getText().toString());
	}
}
