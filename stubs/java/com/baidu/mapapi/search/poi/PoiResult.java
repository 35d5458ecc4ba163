// Stand-in for the Baidu search SDK's PoiResult: places found (none: there is no map data).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	public int getTotalPageNum() {
		return 0;
	}

	public List<PoiInfo> getAllPoi() {
		return null;
	}
}
