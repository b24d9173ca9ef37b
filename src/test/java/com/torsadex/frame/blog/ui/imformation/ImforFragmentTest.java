/*
 * Exercises the information tab of Main. It lists seven items from the backend stub, filters them
 * through the title-bar type menu, opens an item's detail page and recovers from a failed request.
 * openInformation must run first: it builds Main, switches to the tab, and keeps the inner
 * ListView and the sibling state layer that shown reads.
 */
package com.torsadex.frame.blog.ui.imformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImforFragmentTest extends AppTest {

	private ActivityController<Main> controller;
	private Main main;
	private ListView list;
	private View empty;

	/**
	 * The state layer is found through the PullToRefreshList's parent, since it sits next to the
	 * list rather than inside it.
	 */
	private void openInformation() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		main.findViewById(R.id.bottombar_imformation).performClick();
		PullToRefreshList ptr = main.findViewById(R.id.imformation_listview);
		list = ptr.getRefreshView();
		empty = ((View) ptr.getParent()).findViewById(R.id.empty_layout);
	}

	/** The listed titles, or the state layer's text while it shows. */
	private String shown() {
		// While the state layer is visible its text is the result, so a test can wait for either
		// titles or a state message with one comparison.
		if (empty.getVisibility() == View.VISIBLE) {
			return text(empty, R.id.tv_error_layout);
		}
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Titles are joined with commas and no spaces; the expected strings in the tests use
			// the same form.
			titles.append(i == 0 ? "" : ",").append(text(row(i), R.id.content));
		}
		return titles.toString();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the type menu from the title bar and taps a cell of its grid. */
	private void chooseType(int cell) {
		// The menu opens as a PopupWindow, which is taken as the latest one the application shadow
		// recorded.
		main.mImgMenu.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.imfor_type_grid);
		// Position and id are both the cell index. The popup must be closed once a type is picked.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		assertFalse(popup.isShowing());
	}

	@Test
	public void listsFiltersByTypeAndOpensDetail() {
		openInformation();
		// Seven items and a hidden state layer mean the first load has finished.
		waitFor(() -> list.getAdapter().getCount() == 7 && empty.getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.information), text(main.getWindow().getDecorView(), R.id.titlebar_text_title));
		assertTrue(shown().startsWith("小户型装修的五个要点,如何挑选一枚婚戒,"));
		// Cell 3 leaves a single item, whose row and the title-bar menu text both show the type-3
		// label.
		chooseType(3); // jewelry
		waitFor(() -> shown().equals("如何挑选一枚婚戒"));
		assertEquals(main.getString(R.string.imfo_type3), text(main.getWindow().getDecorView(), R.id.menu_text));
		assertEquals(main.getString(R.string.imfo_type3), text(row(0), R.id.type));
		list.performItemClick(row(0), 0, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivit.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("weburl").endsWith("informationDetail.html?infoId=3"));
		// Pausing and resuming stands in for returning from the detail page; the list must still
		// show only the filtered item afterwards.
		controller.pause().resume(); // back from the item's page
		waitFor(() -> shown().equals("如何挑选一枚婚戒"));
	}

	@Test
	public void typeWithoutItemsShowsNoDataAndAllListsEverything() throws Exception {
		synchronized (backend) {
			// Removing index 4 leaves six items and no party item, so that type has nothing to
			// list.
			backend.data().getJSONArray("infos").remove(4); // the only party item
		}
		openInformation();
		waitFor(() -> list.getAdapter().getCount() == 6);
		chooseType(4); // party
		waitFor(() -> shown().equals(main.getString(R.string.empty_nodata)));
		assertEquals(0, list.getAdapter().getCount());
		chooseType(5); // all
		waitFor(() -> list.getAdapter().getCount() == 6 && empty.getVisibility() == View.GONE);
		// Choosing all lists all six again and resets the menu text to the generic type label.
		assertEquals(main.getString(R.string.imformation_type), text(main.getWindow().getDecorView(), R.id.menu_text));
	}

	@Test
	public void failedRequestShowsErrorAndTapRetries() {
		// Port 1 makes the first request fail, so the state layer shows the network-error text.
		System.setProperty("http.proxyPort", "1");
		openInformation();
		waitFor(() -> shown().equals(main.getString(R.string.pull_to_refresh_network_error)));
		// The port is pointed back at the stub before the retry, so the tap on the error layer
		// reloads the seven items.
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		empty.findViewById(R.id.pageerrLayout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 7 && empty.getVisibility() == View.GONE);
	}
}
