// Stand-in for the Baidu search SDK's GeoCodeResult: the point and address of the place an address names.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final PoiInfo mPlace;

	/** Not found when place is null. */
	GeoCodeResult(PoiInfo place) {
		error = place == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mPlace = place;
	}

	public LatLng getLocation() {
		return mPlace == null ? null : mPlace.location;
	}

	public String getAddress() {
		return mPlace == null ? null : mPlace.address;
	}
}
