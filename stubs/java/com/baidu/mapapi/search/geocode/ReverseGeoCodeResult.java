// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point, from the place nearest to it, and that place as the POI list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	private final PoiInfo mPlace;

	/** Not found when place is null. */
	ReverseGeoCodeResult(PoiInfo place) {
		error = place == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mPlace = place;
	}

	public List<PoiInfo> getPoiList() {
		return mPlace == null ? null : Collections.singletonList(mPlace);
	}

	public String getAddress() {
		return mPlace == null ? null : mPlace.address;
	}
}
