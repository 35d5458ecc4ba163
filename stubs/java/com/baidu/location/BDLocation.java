// Stand-in for the Baidu location SDK's BDLocation: a device position taken from Android's LocationManager, with the address of the nearest listed place (PlaceList).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

public class BDLocation {

	/** Baidu's location type codes for a GPS and a network position. */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;

	private final Location mLocation;

	BDLocation(Location location) {
		mLocation = location;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
	}

	/** The address of the nearest listed place within a few hundred metres; null where none is that near. */
	public String getAddrStr() {
		PoiInfo place = PlaceList.nearest(new LatLng(getLatitude(), getLongitude()));
		return place == null ? null : place.address;
	}
}
