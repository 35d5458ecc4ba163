// Stand-in for the Baidu location SDK's BDLocation: a device position taken from Android's LocationManager (no address).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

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

	/** No address lookup here. */
	public String getAddrStr() {
		return null;
	}
}
