// Stand-in for the Baidu search SDK's PoiSearch: no map data, so each search is answered on the main thread with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		answerNotFound();
	}

	public void searchNearby(PoiNearbySearchOption option) {
		answerNotFound();
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}

	private void answerNotFound() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					PoiResult result = new PoiResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					mListener.onGetPoiResult(result);
				}
			}
		});
	}
}
