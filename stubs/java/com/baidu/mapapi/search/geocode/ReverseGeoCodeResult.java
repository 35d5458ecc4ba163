// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point (none: there is no map data).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public List<PoiInfo> getPoiList() {
		return null;
	}

	public String getAddress() {
		return null;
	}
}
