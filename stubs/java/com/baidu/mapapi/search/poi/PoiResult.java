// Stand-in for the Baidu search SDK's PoiResult: one page of the places found, and how many pages there are.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	private final int mTotalPageNum;
	private final List<PoiInfo> mPage;

	/** Page pageNum (from 0) of found, pageCapacity places a page; not found when found is empty. */
	PoiResult(List<PoiInfo> found, int pageNum, int pageCapacity) {
		error = found.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mTotalPageNum = (found.size() + pageCapacity - 1) / pageCapacity;
		int from = Math.min(found.size(), pageNum * pageCapacity);
		mPage = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + pageCapacity)));
	}

	public int getTotalPageNum() {
		return mTotalPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return mPage;
	}
}
