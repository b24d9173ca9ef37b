/*
 * Tests the pull-to-refresh list in two ways. On the app's screens, a drag down has to reload each
 * list from the backend and a drag up has to append the next page. On a bare PullToRefreshList
 * with a counting listener, the drag distance, the running refresh state and the no-more-data
 * footer decide whether a listener is called. Each drag is a down, move, up sequence at x=100, so
 * only the vertical distance matters, and tests change backend.data() while holding the backend's
 * lock before the drag that should read the change.
 */
package com.torsadex.frame.blog.ui.widget.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.MessageActivity;
import com.torsadex.frame.blog.ui.Myfavoritactivity;
import com.torsadex.frame.blog.ui.SearchShopActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A drag on each list calls its screen's listener; the drag rules of the list. */
public class PullToRefreshTest extends AppTest {

	/**
	 * The three events share one down time, so the list takes them as one gesture; the move comes
	 * 10 ms after the down and the up 10 ms after the move. A toY greater than fromY pulls down, a
	 * smaller one pulls up.
	 */
	private static void drag(PullToRefreshList list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Once the list shows the stand-in's items, empties them there; a pull down shows none. */
	private void pullDownReloads(Activity screen, int listId, String collection) throws Exception {
		PullToRefreshList list = screen.findViewById(listId);
		ListView view = list.getRefreshView();
		// Waiting for the first load means the count of zero below can only come from the reload,
		// not from a list that was still empty.
		waitFor(() -> view.getAdapter().getCount() > 0);
		synchronized (backend) {
			// An empty collection makes the reloaded list differ from the first one, which is what
			// shows the reload happened.
			backend.data().put(collection, new JSONArray());
		}
		// A 250 px pull down; dragRules shows that 100 px is not enough to start a refresh.
		drag(list, 50, 300);
		waitFor(() -> view.getAdapter().getCount() == 0);
	}

	@Test
	public void pullDownOnEachScreenReloadsItsList() throws Exception {
		signInCustomer();
		pullDownReloads(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.order_listview, "messages");
		pullDownReloads(Robolectric.buildActivity(Myfavoritactivity.class).setup().get(), R.id.order_listview, "favorites");
		pullDownReloads(Robolectric.buildActivity(SearchShopActivity.class, new Intent().putExtra("shopType", "0"))
				.setup().get(), R.id.shop_listview, "shops");
		// The earlier screens emptied messages, favorites and shops, so the data is reset before
		// Main's lists need items on their first load.
		backend.reset();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.titlebar_img_menu).performClick(); // Home's search
		// Runs Home's search, which fills list_sellers from the shops collection.
		main.findViewById(R.id.sure_search).performClick();
		pullDownReloads(main, R.id.list_sellers, "shops");
		// Each bottom-bar tab shows its own list, looked up in the same Main activity.
		main.findViewById(R.id.bottombar_imformation).performClick();
		pullDownReloads(main, R.id.imformation_listview, "infos");
		main.findViewById(R.id.bottombar_order).performClick();
		pullDownReloads(main, R.id.order_listview, "orders");
	}

	/** One item a page: each pull up appends the next page, and past the last one nothing loads. */
	private void pullUpAppendsPages(Activity screen, int listId, String ids) throws Exception {
		PullToRefreshList list = screen.findViewById(listId);
		ListView view = list.getRefreshView();
		// One pass per expected item. For "3,1": pass 1 waits for 1 item and pulls up at index 0,
		// pass 2 waits for 2 items and pulls up at index 1, and that last pull is past the final
		// page, so it must add nothing.
		for (int n = 1; n <= ids.split(",").length; n++) {
			int count = n;
			waitFor(() -> view.getAdapter().getCount() == count);
			// Setting the selection moves the list to its end, but the layout lags behind, so the
			// next line waits until the last item is really shown before dragging.
			view.setSelection(count - 1); // scrolled to the end
			waitFor(() -> view.getLastVisiblePosition() == count - 1);
			drag(list, 300, 50);
		}
		// Lets any load started by the last pull arrive, so an extra item would show up in the
		// count below.
		settle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Each screen has its own item class, so the id is read by reflection;
			// getDeclaredField looks only at the item's own class and throws NoSuchFieldException
			// if id is declared in a superclass.
			Field id = item.getClass().getDeclaredField("id");
			id.setAccessible(true);
			shown.append(i == 0 ? "" : ",").append(id.get(item));
		}
		// The ids come out in the order the pages arrived, for example 3 before 1 for messages.
		assertEquals(ids, shown.toString());
	}

	@Test
	public void pullUpOnEachScreenLoadsTheNextPage() throws Exception {
		signInCustomer();
		synchronized (backend) {
			// With one item a page, the item count after n loads is n, which is what the loop
			// waits for.
			backend.data().put("pageSize", 1);
		}
		pullUpAppendsPages(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.order_listview, "3,1");
		pullUpAppendsPages(Robolectric.buildActivity(Myfavoritactivity.class).setup().get(), R.id.order_listview, "1,2,3");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bottombar_order).performClick();
		// Main's orders come in four pages, one pass each plus the pull past the last.
		pullUpAppendsPages(main, R.id.order_listview, "7,3,2,1");
	}

	@Test
	public void dragRules() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare list with no attributes, so only its default drag settings apply.
		PullToRefreshList list = new PullToRefreshList(activity, null);
		activity.setContentView(list);
		list.getRefreshView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// calls[0] counts pull-down calls and calls[1] counts pull-up calls.
		int[] calls = new int[2];
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[1]++;
			}
		});
		drag(list, 50, 150); // not past the header
		drag(list, 300, 50); // pull-load not enabled
		assertEquals("[0, 0]", Arrays.toString(calls));
		drag(list, 50, 300);
		// The first refresh has not been marked complete, so this second pull down is not passed
		// on.
		drag(list, 50, 300); // still refreshing
		assertEquals("[1, 0]", Arrays.toString(calls));
		// Ends the refresh state; pull up is off until it is enabled on the next line.
		list.onPullDownRefreshComplete();
		list.setPullLoadEnabled(true);
		drag(list, 300, 50);
		assertEquals("[1, 1]", Arrays.toString(calls));
		list.onPullUpRefreshComplete();
		list.getFooterLoadingLayout().setNoMoreDataText("no more data");
		// With no more data, a pull up does not call the listener, and the footer shows the text
		// set just before.
		list.setHasMoreData(false);
		drag(list, 300, 50);
		assertEquals("[1, 1]", Arrays.toString(calls));
		TextView hint = list.getFooterLoadingLayout().findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals("no more data", hint.getText().toString());
		// A pull down still works after no more data has been set, bringing the count to 2.
		list.onPullUpRefreshComplete();
		drag(list, 50, 300);
		assertEquals("[2, 1]", Arrays.toString(calls));
	}
}
