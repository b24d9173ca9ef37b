/*
 * Checks the Me tab of Main, signed out and signed in. Each entry is tapped and the next started
 * activity is checked: its class, and for web screens the weburl and name extras. WeChat sign-in
 * is checked by feeding the intent the join button started into WXEntryActivity. meTab must run
 * first, because the helpers read main.
 */
package com.torsadex.frame.blog.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.MessageActivity;
import com.torsadex.frame.blog.ui.Myfavoritactivity;
import com.torsadex.frame.blog.ui.SellerLogin;
import com.torsadex.frame.blog.ui.UserManagerAct;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.map.LocationDemo;
import com.torsadex.frame.wxapi.WXEntryActivity;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab signed out and as a seller. */
public class MeFragmentTest extends AppTest {

	/**
	 * Base URL that every expected web page of this tab is built from.
	 */
	private static final String WEB = "http://www.app-server.example:9060/eq-proxy/html/";

	private Main main;

	private Main meTab() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bottombar_me).performClick();
		return main;
	}

	/**
	 * Taps a view and returns the next started activity. That is null when the tap started
	 * nothing, as for the repeated join tap.
	 */
	private Intent open(int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertOpens(int id, Class<?> screen) {
		assertEquals(screen.getName(), open(id).getComponent().getClassName());
	}

	private void assertWeb(int id, String url, int name) {
		Intent web = open(id);
		assertEquals(WebActivit.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("weburl"));
		assertEquals(app.getString(name), web.getStringExtra("name"));
	}

	/**
	 * Both helpers take any number of ids and require each one to be exactly VISIBLE or GONE;
	 * INVISIBLE fails either check.
	 */
	private void assertShown(int... ids) {
		for (int id : ids) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	private void assertGone(int... ids) {
		for (int id : ids) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void signedOutEntriesPhoneAndMenu() {
		meTab();
		// Signed out, the title and sign-in prompt show, and the signed-in header and seller entry
		// are GONE.
		assertShown(R.id.me_title_ll, R.id.me_no_login);
		assertGone(R.id.me_login_lay, R.id.me_layout_sellerinfo);
		assertOpens(R.id.me_tv_other, SellerLogin.class);
		assertOpens(R.id.me_imseller_lay, SellerLogin.class);
		assertOpens(R.id.me_layout_look, LocationDemo.class);
		assertOpens(R.id.me_layout_favorite, Myfavoritactivity.class);
		assertWeb(R.id.me_rl_about, WEB + "about.html", R.string.about_us);
		// Feedback is started for a result, so it is read through getNextStartedActivityForResult
		// instead of open.
		main.findViewById(R.id.me_rl_feedback).performClick();
		Intent feedback = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WEB + "suggestion.html", feedback.getStringExtra("weburl"));
		assertEquals(app.getString(R.string.me_feedback), feedback.getStringExtra("name"));
		assertOpens(R.id.titlebar_img_menu, MessageActivity.class);
		// The phone button first opens a dialog titled with the phone number string; only its
		// confirm button starts an ACTION_CALL to that number.
		main.findViewById(R.id.telphonebtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.me_phone),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.sure).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.me_phone), call.getDataString());
	}

	/** 立即加入 signs the customer in through WeChat's answer; a second tap within 10 s asks nothing. */
	@Test
	public void joinSignsTheCustomerInThroughWeChat() {
		meTab();
		// The intent started by the first join tap is later used as WeChat's answer.
		Intent answer = open(R.id.me_tv_simplelogin);
		assertNull(open(R.id.me_tv_simplelogin));
		// Setting up WXEntryActivity with that intent handles the answer. The activity finishes
		// itself after showing the success toast and storing the customer's account.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		waitFor(entry::isFinishing);
		assertEquals(app.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
		assertEquals("oUnionCustomer0001", Customer.getInstance().getUserAccount());
		// The customer's nickname reaches the header asynchronously, so the test waits for it.
		waitFor(() -> "小陈".equals(((TextView) main.findViewById(R.id.me_tv_sellername)).getText().toString()));
	}

	@Test
	public void sellerViewAndEntries() {
		meTab();
		// Signs in as a seller directly through the event handler. The header switches once the
		// shop name arrives.
		WXEventHandlerIMPL.getInstance(app).sellerLogin("13800138001", "eq123456", false);
		waitFor(() -> "美家装饰".equals(((TextView) main.findViewById(R.id.me_tv_sellername)).getText().toString()));
		assertShown(R.id.me_login_lay, R.id.me_layout_sellerinfo);
		assertGone(R.id.me_title_ll, R.id.me_no_login);
		assertOpens(R.id.me_layout_sellerinfo, UserManagerAct.class);
		Intent shops = open(R.id.me_rl_sellershops);
		// The shop-edit page carries shopType, childShopType, isEdit and the seller's shopId in
		// its URL, plus an openLocation extra.
		assertEquals(WEB + "sellershop.html?shopType=0&childShopType=01&isEdit=true&shopId=1",
				shops.getStringExtra("weburl"));
		assertEquals("open", shops.getStringExtra("openLocation"));
		Intent plan = open(R.id.me_rl_solutionpush);
		assertEquals(WEB + "plan.html?shopId=1", plan.getStringExtra("weburl"));
		// The plan page is marked by a menu extra of "solution" rather than by a name.
		assertEquals("solution", plan.getStringExtra("menu"));
		assertWeb(R.id.me_layout_information, WEB + "addInformation.html?shopType=0&shopId=1",
				R.string.me_information);
		assertWeb(R.id.me_seller_identification_lay, WEB + "seller-approve.html",
				R.string.me_seller_identification);
	}
}
