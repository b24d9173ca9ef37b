/*
 * Tests how the shop search rows present parsed server answers: the distance text, including
 * missing values, and the verified badge. Every row is bound into the previous row's view, so text
 * or visibility left over from the row before would fail a check.
 */
package com.torsadex.frame.blog.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.utils.Parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SearchSellerAdapterTest extends AppTest {

	/** Binds the answer's rows as the shop search does, each reusing the previous row's view. */
	private String[] bind(JSONArray answer, int viewId) {
		ListView list = new ListView(app);
		SearchSellerAdapter ad = new SearchSellerAdapter(list, Parser.getShopList(answer));
		String[] out = new String[answer.length()];
		View row = null;
		for (int i = 0; i < out.length; i++) {
			row = ad.getView(i, row, list);
			View v = row.findViewById(viewId);
			// For the badge view the result is its visibility as "true" or "false"; for any other
			// view it is the view's text.
			out[i] = viewId == R.id.img ? String.valueOf(v.getVisibility() == View.VISIBLE)
					: ((TextView) v).getText().toString();
		}
		return out;
	}

	@Test
	public void distanceIsWholeKmAboveTenOneDecimalKmFromOneToTenMetresBelowOne() throws Exception {
		// The expected texts give the bands: 12.7 gives 12km, cut off rather than rounded; 10
		// gives 10.0km, so 10 itself falls in the one-decimal band; 3.26 rounds to 3.3km; 0.35
		// becomes 350.0m. A JSON null or a missing key shows 0.
		Object[] in = {12.7, 10, 3.26, 1, 0.35, JSONObject.NULL, null};
		String[] want = {"12km", "10.0km", "3.3km", "1.0km", "350.0m", "0", "0"};
		JSONArray answer = new JSONArray();
		for (Object d : in) {
			answer.put(d == null ? new JSONObject() : new JSONObject().put("distance", d));
		}
		String[] shown = bind(answer, R.id.times);
		for (int i = 0; i < in.length; i++) {
			assertEquals("distance " + in[i], want[i], shown[i]);
		}
	}

	@Test
	public void onlyAuthTrueShowsTheVerifiedBadgeAndARecycledRowLosesIt() throws Exception {
		// Row 0 shows the badge; row 1 must hide it on the view that row 0 left showing it.
		Object[] in = {"true", "false"};
		JSONArray answer = new JSONArray();
		for (Object auth : in) {
			answer.put(auth == null ? new JSONObject() : new JSONObject().put("auth", auth));
		}
		String[] shown = bind(answer, R.id.img);
		for (int i = 0; i < in.length; i++) {
			assertEquals("auth " + in[i], String.valueOf("true".equals(in[i])), shown[i]);
		}
	}
}
