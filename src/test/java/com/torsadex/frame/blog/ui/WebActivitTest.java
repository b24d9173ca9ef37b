/*
 * Tests WebActivit's bridge. A page call enters through the "eqjs" interface's JS2Native as JSON
 * with a method and optional param. The app answers by loading a
 * "javascript:tool.callbackFromNative('...')" URL into the WebView, which answer unescapes and
 * parses back. Helpers open the activity with caller-style extras, including an order taken from
 * backend data, and rows and count read the stored collections under the backend's lock. Tests
 * cover the read-only queries, and the messaging calls that finish with GOTOORDER and store
 * pushes. They also cover the error page's refresh, gotoWeb, back results, the menu's title and
 * label states, share, and error paths that leave the stored data unchanged.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.HttpDictionary;
import com.torsadex.frame.blog.domain.shop.ShopNameFactory;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.map.MapBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** WebActivit's page bridge (window.eqjs), its menu states and its error paths. */
public class WebActivitTest extends AppTest {

	private static final String ORDER_PAGE = "http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=0";
	private static final String SHOP_PAGE = "http://www.shop-portal.example:9060/eq-proxy/html/seller-detail.html?shopId=1";
	/**
	 * Set by open. call and answer use it, so open must run before either.
	 */
	private WebView web;

	/** WebActivit opened with these extras (key, value, ...), as its callers open it. */
	private WebActivit open(String... extras) {
		Intent intent = new Intent(app, WebActivit.class);
		for (int i = 0; i < extras.length; i += 2) {
			// Extras come in key and value pairs. An odd count fails on the last key: for ("a",
			// "b", "c"), i reaches 2 and extras[3] is out of range.
			intent.putExtra(extras[i], extras[i + 1]);
		}
		WebActivit a = Robolectric.buildActivity(WebActivit.class, intent).setup().get();
		// The WebView is taken as the first child of the layout that hosts it.
		web = (WebView) ((ViewGroup) a.findViewById(R.id.webviewlayout)).getChildAt(0);
		return a;
	}

	/** Opens WebActivit as OrderListAdapter's send-plan button does for the seed order 4. */
	private WebActivit openSendPlan(String customer) throws Exception {
		String order;
		synchronized (backend) {
			// Index 3 is the fourth seeded order, the one with id 4. Its JSON is what the
			// orderInfo call later returns.
			order = backend.data().getJSONArray("orders").getJSONObject(3).toString();
		}
		return open("weburl", "http://api.orders.example:9060/eq-proxy/html/sendPlan.html?shopType=0&orderId=4",
				"name", app.getString(R.string.order_send_btn), "menu", "sendPlan", "orderId", "4",
				"orderString", order, "userAcount", customer, "shopType", "0");
	}

	/** What the page calls: window.eqjs.JS2Native(JSON.stringify({method: ..., param: ...})). */
	private void call(String json) {
		((EQJSInterfaceImpl) shadowOf(web).getJavascriptInterface("eqjs")).JS2Native(json);
		// Work the bridge posts to the main thread only runs when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's last answer to the page, from javascript:tool.callbackFromNative('...'). */
	private JSONObject answer() throws Exception {
		shadowOf(Looper.getMainLooper()).idle(); // the answer is posted to the WebView's thread
		String url = shadowOf(web).getLastLoadedUrl();
		String head = "javascript:tool.callbackFromNative('";
		assertTrue(url, url.startsWith(head) && url.endsWith("')"));
		// Strips the call's head and the closing "')" to leave the escaped JSON text.
		String s = url.substring(head.length(), url.length() - 2);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash escape turns "\n" into a newline and "\r" into a carriage return. Any
			// other escaped character is kept as is, so "\'" becomes "'" and "\\" becomes "\".
			out.append(c != '\\' ? c : (c = s.charAt(++i)) == 'n' ? '\n' : c == 'r' ? '\r' : c);
		}
		return new JSONObject(out.toString());
	}

	/** The stand-in's items of a collection whose key has that value. */
	private List<JSONObject> rows(String collection, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (backend) {
			JSONArray a = backend.data().optJSONArray(collection);
			for (int i = 0; i < a.length(); i++) {
				// optString gives "" for a missing key, so a value of "" would also match items
				// that lack the key.
				if (value.equals(a.optJSONObject(i).optString(key))) {
					found.add(a.optJSONObject(i));
				}
			}
		}
		return found;
	}

	private int count(String collection) {
		synchronized (backend) {
			// Totals are compared against the seeded sizes to prove that nothing was added.
			return backend.data().optJSONArray(collection).length();
		}
	}

	@Test
	public void answersLoginUserShopLocationAndOrder() throws Exception {
		WebActivit a = openSendPlan("oUnionCustomer0002");
		call("{\"method\":\"isLogin\"}");
		// Before any sign-in, isLogin answers the string "false".
		assertEquals("false", answer().getString("result"));
		signInSeller();
		call("{\"method\":\"isLogin\"}");
		assertEquals("isLogin", answer().getString("method"));
		// Each answer repeats the method it responds to alongside its result.
		assertEquals("true", answer().getString("result"));
		call("{\"method\":\"userInfo\"}");
		JSONObject r = answer().getJSONObject("result");
		// A signed-in seller reports userType 1.
		assertEquals(1, r.getInt("userType"));
		assertEquals("13800138001", r.getString("userAccount"));
		assertEquals("李华", r.getString("userShortName"));
		assertEquals("13800138001", r.getString("userPhone"));
		call("{\"method\":\"shopInfo\"}");
		r = answer().getJSONObject("result");
		assertEquals("1", r.getString("id"));
		assertEquals("美家装饰", r.getString("shopShortName"));
		assertEquals("南山区科技园南路18号", r.getString("shopAddress"));
		MapBean map = MapBean.getInstance();
		map.setLongitude(113.93);
		map.setLatitude(22.54);
		map.setGetAdCode("440305");
		// locationInfo echoes the MapBean singleton. The position is [longitude, latitude], "down"
		// is the area code and "city" the city code, and "id" is the signed-in account.
		map.setCityCode("440300");
		call("{\"method\":\"locationInfo\"}");
		r = answer().getJSONObject("result");
		assertEquals("[113.93,22.54]", r.getString("position"));
		assertEquals("440305", r.getString("down"));
		assertEquals("440300", r.getString("city"));
		assertEquals("13800138001", r.getString("id"));
		call("{\"method\":\"orderInfo\"}");
		assertEquals("orderInfo", answer().getString("method"));
		r = answer().getJSONObject("result");
		// orderInfo answers from the "orderString" extra given by openSendPlan, so it returns
		// order 4.
		assertEquals("4", r.getString("id"));
		assertEquals("两房改三房", r.getString("text"));
		// Query calls answer the page without finishing the activity.
		assertFalse(a.isFinishing());
	}

	@Test
	public void routerToOrderListMessagesEachSellerAndReturnsToOrders() throws Exception {
		signInCustomer();
		WebActivit a = open("weburl", ORDER_PAGE, "name", app.getString(R.string.titlesearchorder));
		// Two seller accounts are given, so two push8 messages are expected, one per seller.
		call("{\"method\":\"routerToOrderList\",\"param\":{\"shopType\":\"0\",\"userPhone\":\"13700137009\","
				+ "\"orderId\":\"8\",\"sellerUserAccount\":[\"13800138001\",\"13600136002\"]}}");
		// The call finishes at once with GOTOORDER. The pushes are stored afterwards, hence the
		// wait below.
		assertEquals(WebActivit.GOTOORDER, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// The param's userPhone is saved onto the Customer singleton.
		assertEquals("13700137009", Customer.getInstance().getUserPhone());
		waitFor(() -> rows("messages", "type", "push8").size() == 2);
		List<JSONObject> sent = rows("messages", "type", "push8");
		Set<String> to = new TreeSet<String>();
		for (JSONObject m : sent) {
			to.add(m.getString("alias"));
			// The text is push_cus_head, then the customer's name, then push_tail. The name "小陈"
			// is the one signInCustomer leaves.
			assertEquals(app.getString(R.string.push_cus_head) + "小陈" + app.getString(R.string.push_tail),
					m.getString("message"));
			assertEquals("oUnionCustomer0001", m.getString("userAccount"));
			assertEquals("13700137009", m.getString("shopPhone"));
		}
		// A TreeSet sorts the aliases, so the order in which the pushes are stored does not
		// matter.
		assertEquals("[13600136002, 13800138001]", to.toString());
		waitFor(() -> app.getString(R.string.pushok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void informCustomerStoresMessageAndWeChatPush() throws Exception {
		signInSeller();
		WebActivit a = openSendPlan("oUnionCustomer0002");
		// informCustomer takes no param; the order id and customer account come from the extras
		// openSendPlan set.
		call("{\"method\":\"informCustomer\"}");
		assertEquals(WebActivit.GOTOORDER, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// One call stores two messages for the customer, a shoppush4 and a weixin one.
		waitFor(() -> rows("messages", "alias", "oUnionCustomer0002").size() == 2);
		JSONObject m = rows("messages", "type", "shoppush4").get(0);
		assertEquals("oUnionCustomer0002", m.getString("alias"));
		assertEquals(app.getString(R.string.push_seller_head) + "李华" + app.getString(R.string.push_seller_tail),
				m.getString("message"));
		assertEquals("1", m.getString("shopId"));
		JSONObject wx = rows("messages", "type", "weixin").get(0);
		assertEquals("oUnionCustomer0002", wx.getString("alias"));
		assertEquals("4", wx.getString("orderId"));
		// The weixin text is the shop-type name for "0", a full-width colon, and the order's
		// detail URL with orderId 4.
		assertEquals(ShopNameFactory.getShopName(app, "0") + "：http://www.app-host.example:9060/eq-proxy/html/"
				+ "weixinDetail.html?orderId=4&formWeiXin=true", wx.getString("message"));
	}

	@Test
	public void informSellerSavesContactThenMessage() throws Exception {
		signInCustomer();
		open("weburl", SHOP_PAGE, "name", "美家装饰");
		call("{\"method\":\"informSeller\",\"param\":{\"shopType\":\"0\",\"telPhone\":\"0755-26001001\","
				+ "\"sellerId\":\"13800138001\",\"shopId\":\"1\"}}");
		// The contact is saved first and the message after, so waiting for the message means both
		// are stored.
		waitFor(() -> rows("messages", "type", "pushseller").size() == 1);
		List<JSONObject> saved = rows("contacts", "kingName", "小陈");
		JSONObject c = saved.get(saved.size() - 1);
		// Four contacts means exactly one was added to the three seeded, which
		// bridgeErrorPathsStoreNothing confirms by expecting 3.
		assertEquals(4, count("contacts"));
		assertEquals("1", c.getString("shopId"));
		// The contact carries the customer's own phone, not the telPhone passed in the param.
		assertEquals("13700137003", c.getString("userPhone"));
		assertEquals("0", c.getString("status"));
		JSONObject m = rows("messages", "type", "pushseller").get(0);
		assertEquals("13800138001", m.getString("alias"));
		assertEquals(app.getString(R.string.push_cus_head) + "小陈" + app.getString(R.string.message_end),
				m.getString("message"));
		// The message goes to the sellerId as alias and carries the param's telPhone as shopPhone.
		assertEquals("0755-26001001", m.getString("shopPhone"));
		waitFor(() -> app.getString(R.string.pushok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedPageRefreshGotoWebAndBack() throws Exception {
		WebActivit a = open("weburl", HttpDictionary.SELLERREGISTERURL, "name", "注册");
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, HttpDictionary.SELLERREGISTERURL, null);
		// Code -2 is WebViewClient.ERROR_HOST_LOOKUP. The failure makes the activity load an error
		// page through loadData whose script calls the refresh method.
		client.onReceivedError(web, -2, "offline", HttpDictionary.SELLERREGISTERURL);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("method:'refresh'"));
		call("{\"method\":\"isLogin\"}");
		call("{\"method\":\"refresh\"}");
		// refresh reloads the URL that failed.
		assertEquals(HttpDictionary.SELLERREGISTERURL, shadowOf(web).getLastLoadedUrl());
		call("{\"method\":\"gotoWeb\",\"param\":{\"url\":\"http://m.example/help.html\"}}");
		Intent view = shadowOf(a).getNextStartedActivity();
		// gotoWeb hands the URL to an ACTION_VIEW intent instead of loading it in the WebView.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.example/help.html", view.getDataString());
		call("{\"method\":\"back\",\"param\":{\"userAccount\":\"13800138009\"}}");
		assertEquals(WebActivit.SAVEUSERNAME, shadowOf(a).getResultCode());
		assertEquals("13800138009", shadowOf(a).getResultIntent().getStringExtra("userAccount"));
		// back with a userAccount returns it under SAVEUSERNAME, caches the name and finishes.
		assertEquals("13800138009", Preferences.getNameCache());
		assertTrue(a.isFinishing());

		signInSeller();
		a = open("weburl", HttpDictionary.PHONEBINDURL, "name", app.getString(R.string.user_phone_bind));
		call("{\"method\":\"back\",\"param\":{\"userPhone\":\"13800138111\"}}");
		assertEquals("13800138111", Customer.getInstance().getUserPhone());
		// On the phone-bind page, back with a userPhone updates Customer and the stored
		// "userPhone" preference.
		assertEquals("13800138111", Preferences.getInSharePreferance("userPhone", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuSolutionAndSendPlanStates() throws Exception {
		WebActivit a = open("weburl", "http://www.app-server.example:9060/eq-proxy/html/plan.html?shopId=1",
				"name", app.getString(R.string.solution_page), "menu", "solution");
		TextView menu = a.findViewById(R.id.menu_text), title = a.findViewById(R.id.titlebar_text_title);
		assertEquals(app.getString(R.string.solution_create), menu.getText().toString());
		menu.performClick();
		// On the solution page, tapping the create menu sends newPlan to the page and switches the
		// title and menu into edit mode.
		assertEquals("newPlan", answer().getString("method"));
		assertEquals(app.getString(R.string.solution_edit), title.getText().toString());
		assertEquals(app.getString(R.string.solution_edit_save), menu.getText().toString());
		menu.performClick();
		assertEquals("savePlan", answer().getString("method"));
		call("{\"method\":\"saveSuccess\"}");
		// saveSuccess returns both the title and the menu to the plain page state.
		assertEquals(app.getString(R.string.solution_page), title.getText().toString());
		assertEquals(app.getString(R.string.solution_create), menu.getText().toString());
		call("{\"method\":\"editPlan\"}");
		assertEquals(app.getString(R.string.solution_edit_save), menu.getText().toString());
		shadowOf(web).pushEntryToHistory("plan.html");
		shadowOf(web).pushEntryToHistory("edit.html");
		a.onBackPressed();
		// With WebView history present, back goes back in the page instead of leaving, and resets
		// the edit state.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(app.getString(R.string.solution_page), title.getText().toString());
		assertEquals(app.getString(R.string.solution_create), menu.getText().toString());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// With the page back in its plain state, a second back finishes the activity.
		assertTrue(a.isFinishing());

		a = openSendPlan("oUnionCustomer0002");
		menu = a.findViewById(R.id.menu_text);
		assertEquals(app.getString(R.string.order_send_btn), menu.getText().toString());
		menu.performClick();
		// The sendPlan menu sends sureSendPlan when tapped.
		assertEquals("sureSendPlan", answer().getString("method"));
		call("{\"method\":\"editPlan\"}");
		call("{\"method\":\"saveSuccess\"}");
		// editPlan and saveSuccess do not change the sendPlan menu's label.
		assertEquals(app.getString(R.string.order_send_btn), menu.getText().toString());
	}

	@Test
	public void shareCallsOpenTheShareSheet() throws Exception {
		WebActivit a = open("weburl", SHOP_PAGE, "name", "美家装饰");
		String[][] cases = { // one case a call form: the page's share title and address
				{"shareToWXQ", "\"orderId\":\"4\",\"planTitle\":\"北欧两房\",\"planText\":\"改三房\"", "北欧两房\n改三房"},
				{"shareToWXF", "\"shopName\":\"美家\",\"shopShortName\":\"美家装饰\",\"shopBrief\":\"十年\"", "美家装饰"},
				{"shareToQQF", "\"infoTitle\":\"婚戒\",\"content\":\"看净度\"", "婚戒"}};
		for (String[] c : cases) {
			// Every case gets the same url, which must end up in the shared text.
			call("{\"method\":\"" + c[0] + "\",\"param\":{" + c[1] + ",\"url\":\"http://s.example/p\"}}");
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the actual send intent under EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(c[2], send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://s.example/p"));
		}
	}

	@Test
	public void bridgeErrorPathsStoreNothing() throws Exception {
		WebActivit a = open("weburl", SHOP_PAGE, "name", "美家装饰");
		String inform = "{\"method\":\"informSeller\",\"param\":{\"shopType\":\"0\",\"sellerId\":\"13800138001\",\"shopId\":\"";
		call(inform + "1\"}}"); // no session: the stand-in answers 9
		settle();
		signInCustomer();
		ShadowToast.reset(); // the sign-in's own 操作成功
		call(inform + "99\"}}"); // unknown shop: refused
		// A call without a param must store nothing and toast nothing.
		call("{\"method\":\"informSeller\"}"); // no param
		call("{\"method\":\"gotoWeb\",\"param\":{}}");
		// Port 1 makes the next request fail.
		System.setProperty("http.proxyPort", "1");
		call(inform + "1\"}}"); // failed request
		settle();
		assertEquals(3, count("contacts"));
		assertEquals(3, count("messages"));
		// None of the failed calls may start an activity, toast or finish the screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));

		// An empty customer account still finishes with GOTOORDER, but the count at the end shows
		// no message was stored.
		a = openSendPlan(""); // an order without its customer's account
		call("{\"method\":\"informCustomer\"}");
		assertEquals(WebActivit.GOTOORDER, shadowOf(a).getResultCode());
		a = open("weburl", ORDER_PAGE, "name", app.getString(R.string.titlesearchorder));
		// Without sellerUserAccount the router still finishes with GOTOORDER but sends no pushes.
		call("{\"method\":\"routerToOrderList\",\"param\":{\"shopType\":\"0\",\"orderId\":\"9\"}}");
		assertEquals(WebActivit.GOTOORDER, shadowOf(a).getResultCode());
		settle();
		assertEquals(3, count("messages"));
	}
}
