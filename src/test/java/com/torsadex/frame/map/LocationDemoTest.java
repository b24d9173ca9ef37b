/*
 * Runs LocationDemo against Robolectric's location manager. A last known position is expected in
 * MapBean as soon as the activity is set up, and a later simulated position is expected to replace
 * it. The next SearchShopActivity is expected to list shops by distance from that point. The
 * second test turns GPS off to check that the network provider is used instead, and that closing
 * the activity leaves no update listeners on any provider.
 */
package com.torsadex.frame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.ui.SearchShopActivity;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationDemoTest extends AppTest {

	private ShadowLocationManager device() {
		return shadowOf((LocationManager) app.getSystemService(LocationManager.class));
	}

	private static Location at(String provider, double lng, double lat) {
		Location l = new Location(provider);
		l.setLongitude(lng);
		l.setLatitude(lat);
		// Without setTime the position would carry a time of 0.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void devicePositionReachesMapBeanAndTheNextShopSearch() {
		ShadowLocationManager device = device();
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 114.2, 22.6));
		Robolectric.buildActivity(LocationDemo.class).setup();
		// Doubles are compared with a 1e-9 tolerance.
		assertEquals(114.2, MapBean.getInstance().getLongitude(), 1e-9);
		device.simulateLocation(at(LocationManager.GPS_PROVIDER, 113.951, 22.529)); // 钻石之恋's door
		// Idling runs the location callback that simulateLocation queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(113.951, MapBean.getInstance().getLongitude(), 1e-9);
		assertEquals(22.529, MapBean.getInstance().getLatitude(), 1e-9);

		SearchShopActivity s = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
		ListView l = ((PullToRefreshList) s.findViewById(R.id.shop_listview)).getRefreshView();
		// The first page of the shop search holds 15 shops.
		waitFor(() -> l.getAdapter().getCount() == 15);
		// A null convertView makes the adapter build a fresh row.
		View nearest = l.getAdapter().getView(0, null, l);
		assertEquals("钻石之恋", text(nearest, R.id.content));
		// The nearest shop is at the simulated position itself, so its distance reads 0.0m; the
		// next one, 2.1 km away, is shown in km.
		assertEquals("0.0m", text(nearest, R.id.times));
		assertEquals("2.1km", text(l.getAdapter().getView(1, null, l), R.id.times)); // 美家装饰
	}

	@Test
	public void withoutAGpsFixTheNetworkOneIsUsedAndLeavingStopsUpdates() {
		ShadowLocationManager device = device();
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 114.05, 22.54));
		ActivityController<LocationDemo> demo = Robolectric.buildActivity(LocationDemo.class).setup();
		assertEquals(22.54, MapBean.getInstance().getLatitude(), 1e-9);
		// Only the network provider gets an update listener, because GPS is turned off.
		assertEquals(1, device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		demo.pause().stop().destroy();
		// After destroy, no provider has any listener left.
		assertTrue(device.getLocationUpdateListeners().isEmpty());
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
