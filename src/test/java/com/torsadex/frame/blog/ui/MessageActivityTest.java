/*
 * Exercises the message list screen from both ends. The first test posts a push to the bindJpush
 * endpoint over plain HTTP and expects it in the signed-in account's list, where tapping its phone
 * opens a call dialog that dials the shop. The second builds rows by hand, runs them through
 * Parser.getMessageList into MessageListAdapter, and checks each row's title, time and call
 * button, including a recycled row view. The third breaks the HTTP proxy to force a failure, then
 * retries against an empty messages collection. The list, state and text helpers are
 * SearchShopActivityTest's.
 */
package com.torsadex.frame.blog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.list;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.state;
import static com.torsadex.frame.blog.ui.SearchShopActivityTest.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.MessageListAdapter;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.utils.Parser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MessageActivityTest extends AppTest {

	@Test
	public void aMessageStoredThroughBindJpushListsForItsAccountAndItsPhoneOpensTheCallDialog() throws Exception {
		signInCustomer();
		// The alias names the account whose list is shown later. The shopType and shopPhone fields
		// are what the row renders as its title and call number.
		JSONObject push = new JSONObject().put("alias", "oUnionCustomer0001").put("message", "周氏珠宝已回复您的婚戒需求")
				.put("type", "shoppush8").put("userAccount", "13600136007").put("shopType", "2").put("shopPhone", "0755-82007007");
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://www.app-host.example:8080/eq-web/message/notSsoLogin/bindJpush.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(push.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Requiring a 200 here means the message is stored before the activity starts loading.
		// Otherwise the count checked below could be reached without it.
		assertEquals(200, c.getResponseCode());
		c.disconnect();

		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView l = list(a, R.id.order_listview);
		// The list fills from a request that is not on the calling thread, so the test waits for
		// the count rather than reading it at once.
		waitFor(() -> l.getAdapter().getCount() == 3); // it and the account's two seeded ones
		assertEquals("", state(a));
		// The pushed message is expected at position 0, ahead of the two seeded ones.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("周氏珠宝已回复您的婚戒需求", text(row, R.id.content));
		// A shopType of "2" renders this title, the same mapping the table in the next test
		// checks.
		assertEquals("珠宝", text(row, R.id.title));
		row.findViewById(R.id.callphone).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		assertEquals("0755-82007007", text(call.getWindow().getDecorView(), R.id.title));
		// Confirming the dialog starts an ACTION_CALL whose data is "tel:" followed by the number
		// shown in the dialog's title.
		call.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0755-82007007", dial.getDataString());
	}

	@Test
	public void rowsShowTypePhoneAndTimeByTheirRules() throws Exception {
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Example: shopType "0" with sendTime "0" is the epoch, shown as "1970-01-01 08:00"
		// because the default zone is set to GMT+8 below. An empty or JSON-null sendTime shows an
		// empty time.
		String[][] rows = { // shopType, shopPhone, sendTime, title and time shown
				{"0", "", "0", "家装", "1970-01-01 08:00"}, {"1", "", "", "服装", ""},
				{"2", "13700137003", "1717320000000", "珠宝", "2024-06-02 17:20"}, {"3", "", "0", "婚庆", "1970-01-01 08:00"},
				{"4", "0755-1", "0", "派对", "1970-01-01 08:00"}, {"7", "", "0", "系统消息", "1970-01-01 08:00"},
				{"1", "", null, "服装", ""}}; // null: the server's JSON null
		JSONArray data = new JSONArray();
		for (String[] r : rows) {
			data.put(new JSONObject().put("shopType", r[0]).put("shopPhone", r[1])
					.put("sendTime", r[2] == null ? JSONObject.NULL : r[2]).put("message", "m"));
		}
		ListView l = new ListView(a);
		MessageListAdapter ad = new MessageListAdapter(l,
				Parser.getMessageList(new JSONObject().put("status", "1").put("data", data).toString()));
		TimeZone zone = TimeZone.getDefault();
		// Formatted times depend on the default zone, so it is fixed for the checks and restored
		// in finally so other tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			for (int i = 0; i < rows.length; i++) {
				View v = ad.getView(i, null, l);
				assertEquals(rows[i][3], text(v, R.id.title));
				assertEquals(rows[i][4], text(v, R.id.time));
				// Only rows with a non-empty shopPhone, here indices 2 and 4, show the call
				// button.
				assertEquals(i == 2 || i == 4 ? View.VISIBLE : View.GONE, v.findViewById(R.id.callphone).getVisibility());
			}
			View recycled = ad.getView(2, null, l);
			ad.getView(0, recycled, l); // a row without a phone reuses it
			// Binding a phoneless row into a view that had a listener must drop that listener, or
			// tapping it would dial the previous row's number.
			assertFalse(recycled.findViewById(R.id.callphone).hasOnClickListeners());
			ad.getView(4, recycled, l);
			// After rebinding, the same view's button must carry row 4's own phone, "0755-1", into
			// the dialog.
			recycled.findViewById(R.id.callphone).performClick();
			assertEquals("0755-1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void failedRequestOffersRetryAndAnEmptyAnswerShowsNoData() throws Exception {
		// The account is set directly instead of signing in, since this test only needs the list's
		// owner.
		Customer.getInstance().setUserAccount("oUnionCustomer0001");
		// Pointing the HTTP proxy port at 1 makes the list request fail, which the next wait
		// relies on.
		System.setProperty("http.proxyPort", "1");
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> state(a).equals(a.getString(R.string.pull_to_refresh_network_error)));
		// Restoring the backend's port lets the retry below reach it.
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		synchronized (backend) {
			// Backend data is changed under its lock, as every access to it in these tests is.
			backend.data().put("messages", new JSONArray());
		}
		// Tapping the error layer reissues the request. An empty array then shows the no-data text
		// instead of the error.
		a.findViewById(R.id.pageerrLayout).performClick();
		waitFor(() -> state(a).equals(a.getString(R.string.empty_nodata)));
	}
}
