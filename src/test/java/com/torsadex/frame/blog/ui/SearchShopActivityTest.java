/*
 * Drives the shop search screen through its filters and holds the static helpers that the other
 * screen tests import. open starts the screen the way its caller does. list unwraps the
 * pull-to-refresh widget, shows compares the listed names with an expected set, and state reads
 * the page state layer. The main test narrows by type from a popup grid, then by name through the
 * search field's Enter key. It then narrows by district through a CitiesActivity result round trip
 * and opens a row's shop page. Others cover a row picture opening the viewer and the failure,
 * retry and empty path.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.SellerShopDomain;
import com.torsadex.frame.blog.ui.home.CitiesActivity;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SearchShopActivityTest extends AppTest {

	/** Opened as HomeFragment opens it: the shop type as extra "shopType". */
	static SearchShopActivity open(String shopType) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SearchShopActivity.class).putExtra("shopType", shopType);
		return Robolectric.buildActivity(SearchShopActivity.class, in).setup().get();
	}

	/**
	 * PullToRefreshList wraps the real ListView. Adapters and item clicks live on that inner view,
	 * so every caller goes through this.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshList) a.findViewById(id)).getRefreshView();
	}

	/** The list holds exactly these shops, in any order. */
	static boolean shows(Activity a, String... shops) {
		Set<String> names = new HashSet<String>();
		ListView l = list(a, R.id.shop_listview);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			names.add(((SellerShopDomain) l.getAdapter().getItem(i)).getShopShortName());
		}
		// The count check catches duplicates that the set would merge. For example, listed names
		// "A", "A", "B" against expected "A", "B" give equal sets, but the counts 3 and 2 differ,
		// so the result is false.
		return l.getAdapter().getCount() == shops.length && names.equals(new HashSet<String>(Arrays.asList(shops)));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The page state layer's text, "" while it is hidden. */
	static String state(Activity a) {
		View e = a.findViewById(R.id.empty_layout);
		// Callers compare against "" to assert that no error, loading or empty text is showing.
		return e.getVisibility() == View.VISIBLE ? text(e, R.id.tv_error_layout) : "";
	}

	@Test
	public void typeAndDistrictNarrowTheListAndARowOpensTheShop() {
		SearchShopActivity a = open("0");
		// Type "0" opens with these three shops, read in any order.
		waitFor(() -> shows(a, "美家装饰", "匠心家居", "安居装修"));
		assertEquals("", state(a));

		a.findViewById(R.id.shoptype).performClick();
		// The type picker opens as a popup window, so its grid is found in the latest popup's
		// content view rather than in the activity.
		GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.imfor_type_grid);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3); // 珠宝首饰
		waitFor(() -> shows(a, "周氏珠宝", "金缘首饰", "钻石之恋"));
		// Choosing a type also retitles the screen.
		assertEquals("珠宝商家", text(a.findViewById(R.id.titlebar), R.id.titlebar_text_title));

		a.findViewById(R.id.titlebar_img_menu).performClick(); // the search icon
		EditText name = a.findViewById(R.id.filter_edit);
		name.setText("钻石");
		// Both the down and the up event of Enter are sent, so the field sees a complete key
		// press.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shows(a, "钻石之恋"));
		// Cancel closes the search field. The name filter's effect is still visible after the
		// district step.
		a.findViewById(R.id.cancel).performClick();

		a.findViewById(R.id.location).performClick();
		// The location button starts CitiesActivity for a result under GETCITYCODE, which the test
		// replays by hand.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SearchShopActivity.GETCITYCODE, asked.requestCode);
		CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, asked.intent).setup().get();
		((ListView) cities.findViewById(R.id.country_lvcountry)).performItemClick(null, 2, 2); // 南山区
		// Robolectric does not pass results between activities by itself, so CitiesActivity's
		// result code and intent are handed back explicitly.
		shadowOf(a).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The district narrows the list on top of the type and name filters, so only one shop
		// remains.
		waitFor(() -> shows(a, "钻石之恋"));
		assertEquals("南山区", text(a.getWindow().getDecorView(), R.id.location));

		list(a, R.id.shop_listview).performItemClick(null, 0, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivit.class.getName(), web.getComponent().getClassName());
		// The detail URL carries the shop's id, 9 for this shop.
		assertTrue(web.getStringExtra("weburl").endsWith("/seller-detail.html?shopId=9"));
		assertEquals("钻石之恋", web.getStringExtra("name"));
	}

	@Test
	public void tappingARowsPictureOpensItInTheViewer() {
		SearchShopActivity a = open("4");
		waitFor(() -> shows(a, "蓝海游艇", "夜色酒吧", "云顶会所"));
		ListView l = list(a, R.id.shop_listview);
		// Row 1's picture is tapped, not the row, so the viewer opens instead of the detail page.
		l.getAdapter().getView(1, null, l).findViewById(R.id.title_img).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra(ImageActivity.URL_KEY).endsWith("/files/logo4.png"));
	}

	@Test
	public void failedRequestOffersRetryAndAnEmptyAnswerShowsNoData() throws Exception {
		// Port 1 makes the first request fail.
		System.setProperty("http.proxyPort", "1");
		SearchShopActivity a = open("1");
		// On failure this screen shows the loadnext text rather than a network error text.
		waitFor(() -> state(a).equals(a.getString(R.string.loadnext)));
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		synchronized (backend) {
			backend.data().put("shops", new JSONArray());
		}
		a.findViewById(R.id.pageerrLayout).performClick();
		waitFor(() -> state(a).equals(a.getString(R.string.empty_nodata)));
		// The adapter holds no rows once the empty answer arrives.
		assertEquals(0, list(a, R.id.shop_listview).getAdapter().getCount());
	}
}
