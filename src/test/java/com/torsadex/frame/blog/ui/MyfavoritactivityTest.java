/*
 * Checks the favourites screen. The signed-in customer's three favourites list in a fixed order,
 * and a tapped row opens the shop's detail page in WebActivit under the shop's id. A failed first
 * load settles on the loadnext text rather than the no-data text, and retrying against an empty
 * favorites collection then shows no-data.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.list;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.state;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.text;

import android.content.Intent;
import android.widget.ListView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyfavoritactivityTest extends AppTest {

	@Test
	public void theSignedInUsersShopsListAndARowOpensItsDetailPage() {
		signInCustomer();
		Myfavoritactivity a = Robolectric.buildActivity(Myfavoritactivity.class).setup().get();
		ListView l = list(a, R.id.order_listview);
		waitFor(() -> l.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(text(l.getAdapter().getView(i, null, l), R.id.content));
		}
		// The order is asserted exactly, not as a set as SearchShopActivityTest.shows does.
		assertEquals(Arrays.asList("周氏珠宝", "百年好合", "美家装饰"), names);
		assertEquals("", state(a));
		// Row 1 is the second favourite, the one named "百年好合".
		l.performItemClick(null, 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivit.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("weburl").endsWith("/seller-detail.html?shopId=11")); // the shop, not the favourite
		assertEquals("百年好合", web.getStringExtra("name"));
	}

	@Test
	public void failedRequestOffersRetryAndAnEmptyAnswerShowsNoData() throws Exception {
		signInCustomer();
		// Proxy port 1 makes the first request fail.
		System.setProperty("http.proxyPort", "1");
		Myfavoritactivity a = Robolectric.buildActivity(Myfavoritactivity.class).setup().get();
		// Waiting only for the loading hint to go away lets the next line check which state the
		// failure settled on.
		waitFor(() -> !state(a).equals(a.getString(R.string.pull_to_refresh_header_hint_loading)));
		assertEquals(a.getString(R.string.loadnext), state(a)); // not "no data"
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		synchronized (backend) {
			backend.data().put("favorites", new JSONArray());
		}
		// The retry goes through the error layer's click, now with the proxy restored and no
		// favourites.
		a.findViewById(R.id.pageerrLayout).performClick();
		waitFor(() -> state(a).equals(a.getString(R.string.empty_nodata)));
	}
}
