// Stand-in for the Baidu search SDK's ReverseGeoCodeOption (no map data, so the option is not used).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	public ReverseGeoCodeOption location(LatLng location) {
		return this;
	}
}
