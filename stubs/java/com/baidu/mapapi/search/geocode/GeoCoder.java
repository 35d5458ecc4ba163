// Stand-in for the Baidu search SDK's GeoCoder: no map data, so each request is answered on the main thread with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					GeoCodeResult result = new GeoCodeResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					ReverseGeoCodeResult result = new ReverseGeoCodeResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}
}
