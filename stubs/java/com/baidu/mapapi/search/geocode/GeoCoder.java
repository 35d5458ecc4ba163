// Stand-in for the Baidu search SDK's GeoCoder: geocodes from the stand-in's place list (PlaceList), answering on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** The first place of the city whose name or address contains the address. */
	public void geocode(GeoCodeOption option) {
		List<PoiInfo> found = PlaceList.inCity(option.mCity, option.mAddress);
		final GeoCodeResult result = new GeoCodeResult(found.isEmpty() ? null : found.get(0));
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetGeoCodeResult(result);
			}
		});
	}

	/** The nearest place within a few hundred metres of the point. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(PlaceList.nearest(option.mLocation));
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}

	private void post(final Runnable answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					answer.run();
				}
			}
		});
	}
}
