// Stand-in for the Baidu search SDK's PoiNearbySearchOption: a keyword search around a point, one page at a time (always nearest first).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	LatLng mLocation;
	int mRadius;
	String mKeyword = "";
	int mPageNum;
	int mPageCapacity = 10;

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		mRadius = radius;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		mPageCapacity = pageCapacity;
		return this;
	}

	public PoiNearbySearchOption sortType(PoiSortType sortType) {
		return this;
	}
}
