// Stand-in for the Baidu search SDK's PoiSearch: searches the stand-in's place list (PlaceList) and answers on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiSearch {

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** The places of the city whose name or address contains the keyword. */
	public void searchInCity(PoiCitySearchOption option) {
		answer(PlaceList.inCity(option.mCity, option.mKeyword), option.mPageNum, option.mPageCapacity);
	}

	/** The places matching the keyword within the radius of the point, nearest first. */
	public void searchNearby(PoiNearbySearchOption option) {
		answer(PlaceList.nearby(option.mLocation, option.mRadius, option.mKeyword), option.mPageNum, option.mPageCapacity);
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}

	private void answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
		final PoiResult result = new PoiResult(found, pageNum, pageCapacity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
	}
}
