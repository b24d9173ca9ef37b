/*
 * Tests the orders tab of Main for a customer, for a seller, and for failed or empty answers.
 * openOrders builds Main, switches to the tab, and keeps the inner ListView and the sibling state
 * layer. shown then gives either the listed order ids or the state text, which is what the tests
 * wait on. The backend stub's data is read and replaced under its lock, and the proxy port
 * property is moved to make requests fail.
 */
package com.torsadex.frame.blog.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderFragmentTest extends AppTest {

	private Main main;
	private ListView list;
	private View empty;

	/**
	 * Signs a customer in by unionid. The sign-in runs asynchronously and is done once the
	 * customer has an account.
	 */
	private void signIn(String unionid) {
		Customer c = Customer.getInstance();
		c.setUnionid(unionid);
		c.setNickname("小陈");
		WXEventHandlerIMPL.getInstance(app).loginAli(false);
		waitFor(() -> c.getUserAccount() != null);
	}

	/**
	 * Returns the controller so a test can drive the lifecycle; main, list and empty are assigned
	 * as side effects.
	 */
	private ActivityController<Main> openOrders() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		main.findViewById(R.id.bottombar_order).performClick();
		PullToRefreshList ptr = main.findViewById(R.id.order_listview);
		list = ptr.getRefreshView();
		empty = ((View) ptr.getParent()).findViewById(R.id.empty_layout);
		return controller;
	}

	/** The ids of the listed orders, or the state layer's text while it shows. */
	private String shown() {
		if (empty.getVisibility() == View.VISIBLE) {
			return ((TextView) empty.findViewById(R.id.tv_error_layout)).getText().toString();
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are cast to OrderBean, so this only works while the adapter holds orders.
			ids.append(i == 0 ? "" : ",").append(((OrderBean) list.getAdapter().getItem(i)).getId());
		}
		return ids.toString();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the status field of one stored entry under the backend's lock, because the stub may
	 * change its data concurrently.
	 */
	private String stored(String collection, int index) {
		synchronized (backend) {
			return backend.data().optJSONArray(collection).optJSONObject(index).optString("status");
		}
	}

	@Test
	public void customerSeesOwnOrders() {
		signInCustomer();
		openOrders();
		// A customer sees orders 7, 3, 2 and 1 in that order, and the seller tab bar stays hidden.
		waitFor(() -> shown().equals("7,3,2,1"));
		assertEquals(View.GONE, main.findViewById(R.id.seller_titlelay).getVisibility());
		View answered = row(0);
		assertEquals("服装", text(answered, R.id.title));
		assertEquals("薇拉婚纱", text(answered, R.id.saller_name));
		assertEquals(main.getString(R.string.seller_reply), text(answered, R.id.reply));
		list.performItemClick(answered, 0, 0);
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("weburl").endsWith("orderId=7"));
		// Order 2 has no shop reply, so tapping its row opens nothing.
		list.performItemClick(row(2), 2, 2); // order 2: no shop answered yet
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void signedOutShowsLoginFirst() {
		openOrders();
		settle();
		assertEquals(main.getString(R.string.login_first), shown());
	}

	@Test
	public void sellerTabsCallAndSendPlan() {
		signInSeller();
		openOrders();
		assertEquals(View.VISIBLE, main.findViewById(R.id.seller_titlelay).getVisibility());
		// The seller's first tab lists order 4. Its badge text is " 1 ", with a space on each
		// side.
		waitFor(() -> shown().equals("4"));
		assertEquals(" 1 ", text(main.findViewById(R.id.seller_titlelay), R.id.numtext));
		row(0).findViewById(R.id.send_plan_btn).performClick();
		Intent plan = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivit.class.getName(), plan.getComponent().getClassName());
		assertEquals("sendPlan", plan.getStringExtra("menu"));
		assertEquals("4", plan.getStringExtra("orderId"));

		// The callseller tab lists 2 and 1, and the reply tab lists 5 and 1.
		main.findViewById(R.id.callseller).performClick();
		waitFor(() -> shown().equals("2,1"));
		main.findViewById(R.id.reply).performClick();
		waitFor(() -> shown().equals("5,1"));
		View order1 = row(1);
		// Seller rows prefix the customer name with "客户:".
		assertEquals("客户:小陈", text(order1, R.id.saller_name));
		order1.findViewById(R.id.callphone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("13700137003", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The phone tap sets the first stored order's status to "1" on the backend; the test waits
		// for this before confirming the dialog.
		waitFor(() -> "1".equals(stored("orders", 0)));
		dialog.findViewById(R.id.sure).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// The dial action is accepted as well as the call action.
		assertTrue(Intent.ACTION_CALL.equals(call.getAction()) || Intent.ACTION_DIAL.equals(call.getAction()));
		assertEquals("tel:13700137003", call.getDataString());
	}

	@Test
	public void failedRequestShowsRetryThatReloads() {
		signInCustomer();
		System.setProperty("http.proxyPort", "1");
		openOrders();
		// Unlike the other tabs, a failed orders request shows the loadnext text in the state
		// layer.
		waitFor(() -> shown().equals(main.getString(R.string.loadnext)));
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		empty.findViewById(R.id.pageerrLayout).performClick();
		waitFor(() -> shown().equals("7,3,2,1"));
	}

	/** The user leaves Main while the request is out; its failure arrives after the fragment is gone. */
	@Test
	public void leavingBeforeTheAnswerDoesNotCrash() throws Exception {
		signInCustomer();
		// A bound socket that never accepts keeps the list's request pending until the socket is
		// closed at the end of the try block.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<Main> left = openOrders();
			shadowOf(Looper.getMainLooper()).idle(); // the list's request is out
			// Main is destroyed while the request is still pending, so the failure arrives after
			// the fragment is gone.
			left.pause().stop().destroy();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
		// The state layer of the destroyed activity must still end up showing the loadnext text.
		waitFor(() -> shown().equals(main.getString(R.string.loadnext)));
	}

	@Test
	public void noOrdersShowNoDataOnEveryTab() throws Exception {
		// A unionid without orders gives the customer the no-data text.
		signIn("oUnionNewcomer");
		openOrders();
		waitFor(() -> shown().equals(main.getString(R.string.empty_nodata)));
		signInSeller();
		synchronized (backend) {
			// put returns the object itself, so both the orders and the contacts arrays are
			// emptied in one chain.
			backend.data().put("orders", new JSONArray()).put("contacts", new JSONArray());
		}
		openOrders();
		// Each seller tab must show the no-data text on its own, so every tab is tapped and waited
		// on.
		for (int tab : new int[] {R.id.noreply, R.id.reply, R.id.callseller}) {
			main.findViewById(tab).performClick();
			waitFor(() -> shown().equals(main.getString(R.string.empty_nodata)));
		}
	}
}
