// Stand-in for the Baidu search SDK's GeoCodeResult: the place of an address (none: there is no map data).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	public LatLng getLocation() {
		return null;
	}

	public String getAddress() {
		return null;
	}
}
