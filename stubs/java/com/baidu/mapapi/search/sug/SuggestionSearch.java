// Stand-in for the Baidu search SDK's SuggestionSearch: no map data, so each request is answered on the main thread with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					SuggestionResult result = new SuggestionResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					mListener.onGetSuggestionResult(result);
				}
			}
		});
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}
}
