// Stand-in for the Baidu search SDK's PoiNearbySearchOption (no map data, so the options are not used).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	public PoiNearbySearchOption location(LatLng location) {
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		return this;
	}

	public PoiNearbySearchOption sortType(PoiSortType sortType) {
		return this;
	}
}
