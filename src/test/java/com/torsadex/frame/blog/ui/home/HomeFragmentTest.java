/*
 * Drives the home tab inside a fully set-up Main. The page bridge's window.eqjs object is called
 * directly, and each answer is read back from the javascript: URL the app loads into the WebView.
 * Each opened screen is checked through the next activity Robolectric recorded as started. The
 * shop data comes from the shared backend stub, which the tests edit under its lock; the proxy
 * port system property is set to 1 to make requests fail. start must run first, because every
 * helper reads main or home, which only start assigns.
 */
package com.torsadex.frame.blog.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.SearchShopActivity;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.map.MapBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.wang.frame.CookieUtil;

/** Home tab of Main: the page bridge, the most-viewed shops, the shortcuts and the search bar. */
public class HomeFragmentTest extends AppTest {

	/**
	 * The prefix every expected web page URL starts with; the page name or path and query are
	 * appended to it in the assertions.
	 */
	private static final String HTML = "http://www.shopmall.example:9060/eq-proxy/html/";

	private Main main;
	private HomeFragment home;

	/**
	 * Scans the fragment manager for the HomeFragment; if there were more than one, the last one
	 * found would be kept.
	 */
	private void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = (HomeFragment) f;
			}
		}
	}

	private View v(int id) {
		return home.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * The page's WebView is the first child of the webviewparent container, so this assumes
	 * nothing else was added in front of it.
	 */
	private WebView web() {
		return (WebView) ((ViewGroup) v(R.id.webviewparent)).getChildAt(0);
	}

	/** Calls window.eqjs as the page does; returns the app's answer, or null when none came. */
	private JSONObject call(String json) throws Exception {
		// Remembers the last loaded URL so that a call which loads nothing can be told apart from
		// one that answers.
		String before = shadowOf(web()).getLastLoadedUrl();
		((EQJSInterfaceImpl) shadowOf(web()).getJavascriptInterface("eqjs")).JS2Native(json, "p", "7");
		// JS2Native may post its work to the main thread; idling the main looper lets that work
		// and any callback URL load before the check.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(web()).getLastLoadedUrl();
		// Routing methods such as routerToOrder answer with no callback, so null here means no
		// answer; those tests then inspect the started activity instead.
		if (url.equals(before)) {
			return null;
		}
		String head = "javascript:tool.callbackFromNative('";
		assertTrue(url, url.startsWith(head) && url.endsWith("')"));
		// Strips the javascript:tool.callbackFromNative(' prefix and the closing ') and turns each
		// doubled backslash back into one. The JSON can then be parsed, and its methodid must echo
		// the "7" passed in.
		JSONObject answer = new JSONObject(url.substring(head.length(), url.length() - 2).replace("\\\\", "\\"));
		assertEquals("7", answer.getString("methodid"));
		return answer;
	}

	/**
	 * Consumes the next activity started for a result. It must be WebActivit with request code
	 * GOTOWEB, so a second open shows up on the next call.
	 */
	private IntentForResult web99() {
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebActivit.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(WebActivit.GOTOWEB, next.requestCode);
		return next;
	}

	private void assertWeb(String url, String name) {
		Intent i = web99().intent;
		assertEquals(url, i.getStringExtra("weburl"));
		assertEquals(name, i.getStringExtra("name"));
	}

	private void assertSearchShop(String type) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchShopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(type, i.getStringExtra("shopType"));
	}

	/**
	 * PullToRefreshList wraps the actual ListView, which getRefreshView hands back.
	 */
	private ListView list() {
		return ((PullToRefreshList) v(R.id.list_sellers)).getRefreshView();
	}

	@Test
	public void pageBridgeAnswersAndOpens() throws Exception {
		signInSeller();
		String signedIn = CookieUtil.getCookie();
		start();
		waitFor(() -> !signedIn.equals(CookieUtil.getCookie())); // Main signs the seller in again
		// Sets a known session cookie so the cookies answer can be compared exactly. The double
		// quotes come back as &quot; entities.
		CookieUtil.getInstance().setCookie("JSESSIONID=\"s1\"");
		JSONObject a = call("{\"method\":\"isLogin\"}");
		assertEquals("isLogin", a.getString("method"));
		assertEquals("true", a.getString("result"));
		// For a signed-in seller, userInfo reports userType 1 and uses the phone number as
		// account, id and phone.
		JSONObject u = call("{\"method\":\"userInfo\"}").getJSONObject("result");
		assertEquals(1, u.getInt("userType"));
		assertEquals("13800138001", u.getString("userAccount"));
		assertEquals("13800138001", u.getString("id"));
		assertEquals("13800138001", u.getString("userPhone"));
		assertEquals("李华", u.getString("userShortName"));
		assertEquals("JSESSIONID=&quot;s1&quot;", call("{\"method\":\"cookies\"}").getString("result"));

		// routerToOrder gives the page no answer but opens the relative url under the HTML prefix,
		// titled with the order-search string.
		assertNull(call("{\"method\":\"routerToOrder\",\"param\":{\"url\":\"order.html?shopType=2\"}}"));
		assertWeb(HTML + "order.html?shopType=2", main.getString(R.string.titlesearchorder));
		// With only a shopType, routerToSeller opens the shop search; with a url and
		// shopShortName, it opens that shop's page as a web screen.
		call("{\"method\":\"routerToSeller\",\"param\":{\"shopType\":\"3\"}}");
		assertSearchShop("3");
		call("{\"method\":\"routerToSeller\",\"param\":{\"url\":\"seller-detail.html?shopId=9\",\"shopShortName\":\"钻石之恋\"}}");
		assertWeb(HTML + "seller-detail.html?shopId=9", "钻石之恋");
		// gotoWeb with an absolute url hands it to an ACTION_VIEW intent rather than to
		// WebActivit.
		call("{\"method\":\"gotoWeb\",\"param\":{\"url\":\"http://www.shop-info.example/a\"}}");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.shop-info.example/a", view.getDataString());
	}

	@Test
	public void pageBridgeSignedOutAndBadCalls() throws Exception {
		start();
		assertEquals("false", call("{\"method\":\"isLogin\"}").getString("result"));
		// Signed out, cookies answers with an empty string and userInfo has userType 0 and no
		// userAccount.
		assertEquals("", call("{\"method\":\"cookies\"}").getString("result"));
		JSONObject u = call("{\"method\":\"userInfo\"}").getJSONObject("result");
		assertEquals(0, u.getInt("userType"));
		assertFalse(u.has("userAccount"));
		// Setting only an account makes isLogin answer true, yet userInfo still reports userType
		// 0, so signed in and seller are separate answers.
		Customer.getInstance().setUserAccount("oUnionCustomer0001"); // a WeChat customer
		assertEquals("true", call("{\"method\":\"isLogin\"}").getString("result"));
		assertEquals(0, call("{\"method\":\"userInfo\"}").getJSONObject("result").getInt("userType"));
		// Input that is not JSON, and gotoWeb without a url, both give no callback and start no
		// activity.
		assertNull(call("not json"));
		assertNull(call("{\"method\":\"gotoWeb\",\"param\":{}}"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mostViewedShopsAndShortcuts() {
		start();
		// The most-viewed block only becomes visible once the hot shops have loaded, so the texts
		// are read after that.
		waitFor(() -> v(R.id.homehotdata).getVisibility() == View.VISIBLE);
		assertEquals("周氏珠宝", text(R.id.hotshoptext));
		assertEquals("9860", text(R.id.homewatchtimes));
		assertEquals("百年好合", text(R.id.hotshoptext2));
		assertEquals("8420", text(R.id.homewatchtimes2));
		v(R.id.hotitem1).performClick();
		assertWeb(HTML + "seller-detail.html?shopId=7", "周氏珠宝");
		v(R.id.hotitem2).performClick();
		assertWeb(HTML + "seller-detail.html?shopId=11", "百年好合");
		int[] types = {R.id.homeshopmaking, R.id.homeshopclothes, R.id.homeshopjonary, R.id.homeshopceleration,
				R.id.homeshoppa, R.id.homeshopmore};
		int[] orders = {R.id.home_making, R.id.home_clothes, R.id.hone_jonary, R.id.homecelebration, R.id.homepa};
		for (int i = 0; i < types.length; i++) {
			v(types[i]).performClick();
			// The first five shop shortcuts open the search with shopType "0" to "4" by position;
			// the sixth, the more entry, passes an empty shopType.
			assertSearchShop(i < 5 ? "" + i : "");
		}
		// The five order shortcuts map in the same order to order.html?shopType=0 to 4.
		for (int i = 0; i < orders.length; i++) {
			v(orders[i]).performClick();
			assertWeb(HTML + "order.html?shopType=" + i, main.getString(R.string.titlesearchorder));
		}
	}

	@Test
	public void hotShopsOnShowingAgain() throws Exception {
		start();
		// Waits for both hot items and a shown block, so the later reload is what changes them.
		waitFor(() -> v(R.id.hotitem2).getVisibility() == View.VISIBLE && v(R.id.homehotdata).isShown());
		synchronized (backend) {
			JSONArray shops = backend.data().getJSONArray("shops");
			// Walks backwards so that removing an entry does not shift the indices still to be
			// visited. Only the shop with id "11" is kept.
			for (int i = shops.length() - 1; i >= 0; i--) {
				if (!"11".equals(shops.getJSONObject(i).getString("id"))) {
					shops.remove(i);
				}
			}
		}
		((RadioButton) main.findViewById(R.id.bottombar_me)).setChecked(true);
		((RadioButton) main.findViewById(R.id.bottombar_home)).setChecked(true);
		// Leaving the tab and coming back reloads the hot shops. With one shop, the second slot
		// turns INVISIBLE rather than GONE, and the first slot now shows the remaining shop.
		waitFor(() -> v(R.id.hotitem2).getVisibility() == View.INVISIBLE);
		assertEquals("百年好合", text(R.id.hotshoptext));
		// Tapping the hidden second slot must open nothing.
		v(R.id.hotitem2).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		synchronized (backend) {
			backend.data().put("shops", new JSONArray());
		}
		((RadioButton) main.findViewById(R.id.bottombar_me)).setChecked(true);
		((RadioButton) main.findViewById(R.id.bottombar_home)).setChecked(true);
		// With an empty shops array, the whole most-viewed block is GONE.
		waitFor(() -> v(R.id.homehotdata).getVisibility() == View.GONE);
	}

	@Test
	public void searchListsShopsWithDistance() {
		// The location is set before start, so the search rows can show distances from this point.
		MapBean.getInstance().setLongitude(114.045);
		MapBean.getInstance().setLatitude(22.53);
		start();
		main.findViewById(R.id.titlebar_img_menu).performClick();
		assertEquals(View.VISIBLE, main.search_lay.getVisibility());
		main.filter_edit.setText("婚");
		main.findViewById(R.id.sure_search).performClick();
		// The search for "婚" is expected to match three shops; the list is waited on because the
		// request runs asynchronously.
		waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, v(R.id.list_sellers).getVisibility());
		assertEquals(View.GONE, v(R.id.empty_layout).getVisibility());
		// The expected distances show three formats: metres with one decimal, kilometres with one
		// decimal, and whole kilometres.
		String[][] rows = {{"百年好合", "514.0m"}, {"薇拉婚纱", "1.9km"}, {"喜事婚庆", "18km"}};
		for (int i = 0; i < rows.length; i++) {
			// Builds each row fresh from the adapter with no recycled view, so rows beyond the
			// visible area are checked as well.
			View row = list().getAdapter().getView(i, null, list());
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.content)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.times)).getText().toString());
		}
	}

	@Test
	public void searchWithoutMatchOrServer() {
		start();
		main.findViewById(R.id.titlebar_img_menu).performClick();
		main.filter_edit.setText("没有这家");
		main.findViewById(R.id.sure_search).performClick();
		// A query with no match shows the no-data text in the state layer, and the list stays
		// empty.
		waitFor(() -> text(R.id.tv_error_layout).equals(main.getString(R.string.empty_nodata)));
		assertEquals(View.VISIBLE, v(R.id.empty_layout).getVisibility());
		assertEquals(0, list().getAdapter().getCount());

		// Keeps the current proxy port so it can be restored after forcing the request to fail.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		main.filter_edit.setText("婚");
		main.findViewById(R.id.sure_search).performClick();
		String error = main.getString(R.string.pull_to_refresh_network_error);
		waitFor(() -> text(R.id.tv_error_layout).equals(error));
		System.setProperty("http.proxyPort", port);
		// Only after the port is restored does the tap on the error layer retry and load the three
		// shops.
		v(R.id.pageerrLayout).performClick(); // the error layer retries
		waitFor(() -> list().getAdapter().getCount() == 3 && v(R.id.empty_layout).getVisibility() == View.GONE);

		// Cancel closes the search layer and hides the result list, bringing the WebView back.
		main.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, main.search_lay.getVisibility());
		assertEquals(View.GONE, v(R.id.list_sellers).getVisibility());
		assertEquals(View.VISIBLE, web().getVisibility());
	}

	@Test
	public void hotShopsWhenRequestFails() {
		System.setProperty("http.proxyPort", "1");
		start();
		// With the proxy on port 1 the hot-shop request fails. After settling, the block stays
		// GONE and a tap on the first slot opens nothing.
		settle();
		assertEquals(View.GONE, v(R.id.homehotdata).getVisibility());
		v(R.id.hotitem1).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
