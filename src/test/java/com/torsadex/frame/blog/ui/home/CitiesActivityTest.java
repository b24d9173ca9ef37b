/*
 * Checks the district picker under Robolectric. It opens with an empty bundle, as it is opened for
 * a result, and should list six districts. The filter narrows the list to nothing for a query that
 * matches none and brings all six back when cleared. The back button should finish the screen as
 * cancelled and return no result intent.
 */
package com.torsadex.frame.blog.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CitiesActivityTest extends AppTest {

	/** Opened as SearchShopActivity opens it: an empty bundle, for a result. */
	private CitiesActivity open() {
		return Robolectric.buildActivity(CitiesActivity.class, new Intent(app, CitiesActivity.class).putExtras(new Bundle()))
				.setup().get();
	}

	/**
	 * Reads the items through the ListView's adapter, not its child views, so the check covers
	 * every item the list holds, including rows that were never laid out.
	 */
	private static List<Object> shown(Activity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.country_lvcountry)).getAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < ad.getCount(); i++) {
			out.add(ad.getItem(i));
		}
		return out;
	}

	@Test
	public void filterBoundsAndBackWithoutAChoice() {
		CitiesActivity a = open();
		assertEquals(Arrays.asList("罗湖区", "福田区", "南山区", "宝安区", "龙岗区", "盐田区"), shown(a));
		EditText filter = a.findViewById(R.id.filter_edit);
		filter.setText("北京");
		assertEquals(0, shown(a).size());
		filter.setText("");
		assertEquals(6, shown(a).size());
		a.findViewById(R.id.titlebar_img_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}
}
