package com.torsadex.frame.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.utils.CityAdapter;

import java.io.IOException;
import java.util.List;

import org.wang.frame.KJActivity;
import org.wang.frame.ui.BindView;

/**
 * Location screen, opened from the Me tab.
 * Asks the device's LocationManager for its position: the last known one (GPS, else network),
 * then one fresh update. Each position goes into MapBean (longitude, latitude) together with
 * what android.location.Geocoder says about it (address, province, city, district code).
 * The map renderer the screen had is not rebuilt: bmapViewlay is a plain view standing in for
 * the map, and shows the position found as text.
 */
public class LocationDemo extends KJActivity {

	// map position (stand-in for the map view)
	@BindView(id = R.id.bmapViewlay)
	private FrameLayout bmapViewlay;

	private TextView positionText;

	private LocationManager locationManager;

	// address lookup, one for every position this screen gets
	private Geocoder geocoder;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_location);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		positionText = new TextView(this);
		bmapViewlay.addView(positionText, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		geocoder = new Geocoder(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// last known position: GPS first, the network's if GPS has none
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			setLocation(last);
		}
		// locate once more, from the first of GPS and network that is switched on
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
		}
	}

	/**
	 * Keeps the position in MapBean, adds what the Geocoder knows of it, and shows it.
	 */
	private void setLocation(Location location) {
		MapBean mapBean = MapBean.getInstance();
		mapBean.setLongitude(location.getLongitude());
		mapBean.setLatitude(location.getLatitude());
		String address = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = geocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address found = addresses.get(0);
					address = found.getAddressLine(0);
					mapBean.setAddress(address);
					mapBean.setProvince(found.getAdminArea());
					mapBean.setCityCode(found.getLocality());
					// district code: known for the six districts CityAdapter names, "" otherwise
					mapBean.setGetAdCode(CityAdapter.getDownCodeByName(this, found.getSubLocality()));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		positionText.setText(location.getLongitude() + "," + location.getLatitude()
				+ (address == null ? "" : "\n" + address));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the single update may not have come yet
		locationManager.removeUpdates(locationListener);
	}
}
