/*
 * Tests the order and information list rows under Robolectric. Shop-type codes map to labels,
 * icons and names. The seller's call icon and dial dialog depend on the phone, the reply mode and
 * the status, and a tap changes a status held by the backend stub. Every row is fetched with
 * getView, passing the previous view back in, so each check also catches text or visibility left
 * over from the row bound before.
 */
package com.torsadex.frame.blog.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.ImformationBean;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.domain.shop.ShopNameFactory;
import com.torsadex.frame.blog.ui.ImageActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderListAdapterTest extends AppTest {

	/**
	 * A bare activity, used as the context for views and strings and as the recorder of the
	 * activities that taps start.
	 */
	private Activity aty;

	@Before
	public void screen() {
		aty = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sets only id, phone and status; every other field keeps the bean's default.
	 */
	private static OrderBean order(String id, String phone, String status) {
		OrderBean o = new OrderBean();
		o.setId(id);
		o.setUserPhone(phone);
		o.setStatus(status);
		return o;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from, as recorded by
	 * Robolectric's shadow. Icons are therefore compared as drawable ids, not as pixels.
	 */
	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the status of one element of a stub collection while holding the stub's lock, so the
	 * read does not interleave with other code that locks the stub.
	 */
	private String stored(String collection, int index) {
		synchronized (backend) {
			return backend.data().optJSONArray(collection).optJSONObject(index).optString("status");
		}
	}

	@Test
	public void typeCodesGiveSwappedLabels() {
		// The codes run 0 to 4, plus 9 as a code with no mapping.
		String[] codes = {"0", "1", "2", "3", "4", "9"};
		// Codes 2 and 3 take imfo_type3 and imfo_type2, the reverse of their numbers. Code 9 gets
		// an empty label.
		String[] labels = {aty.getString(R.string.imfo_type0), aty.getString(R.string.imfo_type1),
				aty.getString(R.string.imfo_type3), aty.getString(R.string.imfo_type2),
				aty.getString(R.string.imfo_type4), ""};
		// The unknown code 9 falls back to shoptypefix, the same icon as code 0.
		int[] icons = {R.drawable.shoptypefix, R.drawable.shoptypecloth, R.drawable.shoptypecoller,
				R.drawable.shoptypecheers, R.drawable.shoptypepa, R.drawable.shoptypefix};
		// Each order type pairs with the name at the same index below. The one-character type "5"
		// must show an empty name.
		String[] orderTypes = {"00", "11", "22", "31", "42", "5"};
		String[] names = {"平层", "洋装", "手镯", "酒会", "会所", ""};
		List<OrderBean> orders = new ArrayList<>();
		List<ImformationBean> infos = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			orders.add(order(String.valueOf(i), "", "0"));
			orders.get(i).setShopType(codes[i]);
			orders.get(i).setOrderType(orderTypes[i]);
			infos.add(new ImformationBean());
			infos.get(i).setInfoType(codes[i]);
		}
		ListView list = new ListView(aty);
		OrderListAdapter orderAdapter = new OrderListAdapter(list, orders, aty);
		ImformationAdapter infoAdapter = new ImformationAdapter(list, infos);
		View orderRow = null;
		View infoRow = null;
		for (int i = 0; i < codes.length; i++) {
			// Passing the last row back in makes the adapter rebind the same view for every code.
			orderRow = orderAdapter.getView(i, orderRow, list);
			infoRow = infoAdapter.getView(i, infoRow, list);
			assertEquals(labels[i], ShopNameFactory.getShopName(aty, codes[i]));
			assertEquals(labels[i], text(infoRow, R.id.type));
			// For code 9 the order title falls back to the code-0 label, while ShopNameFactory and
			// the information row give an empty string.
			assertEquals(i < 5 ? labels[i] : labels[0], text(orderRow, R.id.title));
			assertEquals(icons[i], icon(orderRow, R.id.type_img));
			assertEquals(names[i], text(orderRow, R.id.type));
		}
		// With type 2 set, the adapter reports no rows for these orders.
		orderAdapter.setType(2);
		assertEquals(0, orderAdapter.getCount());
	}

	@Test
	public void phoneIconsAndCallsFollowTheRowsItem() {
		// The call taps below change statuses held by the stub, so the seed seller signs in first.
		signInSeller();
		// Orders 2, 5 and 6 carry the phones "", "null" and null, each of which must count as no
		// phone. Order 5 also starts with status 1.
		List<OrderBean> items = new ArrayList<>(List.of(order("1", "13700137003", "0"), order("2", "", "0"),
				order("5", "null", "1"), order("6", null, "0")));
		ListView list = new ListView(aty);
		OrderListAdapter adapter = new OrderListAdapter(list, items, aty);
		adapter.setType(OrderListAdapter.SELLER);
		// In no-reply mode a row with a real phone still gets the grey icon, and tapping it opens
		// no dialog.
		adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERNOREPLY);
		View row = adapter.getView(0, null, list);
		assertEquals(R.drawable.callphone_grey, icon(row, R.id.callphone));
		row.findViewById(R.id.callphone).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERREPLY);
		// The same row is rebound after the mode change, so the icon has to be reset on rebind,
		// not only on first inflation.
		adapter.getView(0, row, list);
		assertEquals(R.drawable.callphone, icon(row, R.id.callphone));
		row.findViewById(R.id.callphone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("13700137003", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The status change comes back through the stub's answer on the main looper, so the test
		// waits before reading the item and the stored order.
		waitFor(() -> "1".equals(items.get(0).getStatus()));
		assertEquals("1", stored("orders", 0));
		// Once the status is 1, the icon turns to the called variant.
		assertEquals(R.drawable.callphonecalled, icon(adapter.getView(0, row, list), R.id.callphone));
		dialog.dismiss();
		for (int i = 1; i < items.size(); i++) { // "", "null", null: no call from the reused row
			adapter.getView(i, row, list);
			assertEquals(R.drawable.callphone_grey, icon(row, R.id.callphone));
			row.findViewById(R.id.callphone).performClick();
			assertFalse(dialog.isShowing());
		}

		adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERCONTACT);
		// In contact mode, a status-2 item shows a grey icon, a hidden detail block and an
		// invisible send button. Status 0 makes the icon active again.
		items.set(1, order("3", "13700137004", "2"));
		adapter.getView(1, row, list);
		assertEquals(R.drawable.callphone_grey, icon(row, R.id.callphone));
		assertEquals(View.GONE, row.findViewById(R.id.detaillay).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.send_plan_btn).getVisibility());
		items.get(1).setStatus("0");
		adapter.getView(1, row, list);
		assertEquals(R.drawable.callphone, icon(row, R.id.callphone));
		row.findViewById(R.id.callphone).performClick();
		// In this mode the tap updates the third contact, and the third order keeps status 0.
		waitFor(() -> "1".equals(stored("contacts", 2)));
		assertEquals("0", stored("orders", 2));
		// dialog still refers to the dialog fetched earlier, yet the dial intent must carry the
		// number from the latest tap, 13700137004.
		dialog.findViewById(R.id.sure).performClick();
		assertEquals("tel:13700137004", shadowOf(aty).getNextStartedActivity().getDataString());
	}

	@Test
	public void rowsShowTimeNamesAndDetailsAcrossRecycling() {
		OrderBean a = order("1", "", "0");
		a.setOrderStatus("0");
		// The order time is an epoch-millisecond string, shown as yyyy-MM-dd HH:mm in the device's
		// zone. Row b's "null" must show as an empty string.
		a.setOrderTime("1717300000000");
		a.setAcreage("120㎡");
		a.setStyle("现代简约");
		a.setBudget("15万");
		a.setUserShortName("小陈");
		a.setShopShortName("美家装饰");
		OrderBean b = order("2", "", "0");
		b.setOrderStatus("1");
		b.setOrderTime("null");
		b.setAcreage("null");
		b.setStyle("鱼尾");
		b.setShopShortName("薇拉婚纱");
		OrderBean c = order("3", "", "0");
		c.setOrderStatus("1");
		c.setAcreage("89㎡");
		c.setStyle("null");
		c.setUserShortName("小周");
		c.setShopShortName("null");
		ListView list = new ListView(aty);
		OrderListAdapter adapter = new OrderListAdapter(list, new ArrayList<>(List.of(a, b, c)), aty);
		View row = adapter.getView(0, null, list);
		assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
				.format(Instant.ofEpochMilli(1717300000000L)), text(row, R.id.time));
		// Acreage and style are joined by four spaces. A "null" part is left out with its spaces:
		// b shows only 鱼尾 and c only 89㎡.
		assertEquals("120㎡    现代简约", text(row, R.id.type_detail));
		assertEquals("15万", text(row, R.id.price));
		assertEquals("美家装饰", text(row, R.id.saller_name));
		// orderStatus 0 gives the no-reply text and an invisible next arrow; status 1 gives the
		// reply text and a visible arrow.
		assertEquals(aty.getString(R.string.seller_noreply), text(row, R.id.reply));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_next).getVisibility());
		// The tap opens the details on this row; binding row b into the same view must close them
		// again.
		row.findViewById(R.id.detaillay).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.textdetail).getVisibility());

		adapter.getView(1, row, list);
		assertEquals("", text(row, R.id.time));
		assertEquals("鱼尾", text(row, R.id.type_detail));
		assertEquals("", text(row, R.id.price));
		// A shop name that is unset or the string "null" shows as an empty string.
		assertEquals("", text(row, R.id.saller_name));
		assertEquals(aty.getString(R.string.seller_reply), text(row, R.id.reply));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_next).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.textdetail).getVisibility());
		adapter.getView(2, row, list);
		assertEquals("89㎡", text(row, R.id.type_detail));
		assertEquals("", text(row, R.id.saller_name));

		// In seller mode with replies, details are open without a tap and the name shows as 客户:
		// plus the user's short name. The customer reply block is hidden and the seller's call
		// block is shown.
		adapter.setType(OrderListAdapter.SELLER);
		adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERREPLY);
		adapter.getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textdetail).getVisibility());
		assertEquals("客户:小陈", text(row, R.id.saller_name));
		assertEquals(View.GONE, row.findViewById(R.id.cus_replay_lay).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.seller_call_lay).getVisibility());
	}

	@Test
	public void informationRowsRecycle() {
		// The rows hold an image URL with top "true", an empty URL with top "false", and a URL
		// with top null.
		String[][] rows = {{"http://www.app-host.example:8080/eq-web/files/info1.png", "true"}, {"", "false"},
				{"http://www.app-host.example:8080/eq-web/files/info3.png", null}};
		List<ImformationBean> infos = new ArrayList<>();
		for (String[] r : rows) {
			ImformationBean info = new ImformationBean();
			info.setTextImgUrl(r[0]);
			info.setTop(r[1]);
			info.setReadNum("356");
			infos.add(info);
		}
		ListView list = new ListView(aty);
		ImformationAdapter adapter = new ImformationAdapter(list, infos);
		View row = adapter.getView(0, null, list);
		// The read count is shown after the viewtimes label and a single space.
		assertEquals(aty.getString(R.string.viewtimes) + " 356", text(row, R.id.times));
		adapter.getView(1, row, list);
		// The row with the empty URL and top "false" hides both images. The next row, bound into
		// the same view, must show both again.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.title_img).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
		adapter.getView(2, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.title_img).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
		// Tapping the title image opens ImageActivity with that row's URL under URL_KEY.
		row.findViewById(R.id.title_img).performClick();
		assertEquals(rows[2][0], shadowOf(aty).getNextStartedActivity().getStringExtra(ImageActivity.URL_KEY));
	}
}
