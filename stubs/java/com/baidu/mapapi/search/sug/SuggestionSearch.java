// Stand-in for the Baidu search SDK's SuggestionSearch: completes a keyword with the names of the stand-in's place list (PlaceList), answering on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	/** The names of the city's places that contain the keyword, with their city. */
	public void requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (PoiInfo place : PlaceList.inCity(option.mCity, option.mKeyword)) {
			if (place.name.contains(option.mKeyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.name;
				info.city = PlaceList.cityOf(place);
				suggestions.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(suggestions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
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
