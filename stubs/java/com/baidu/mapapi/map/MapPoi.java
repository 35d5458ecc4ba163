// Stand-in for the Baidu map SDK's MapPoi: a named point tapped on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private String mName;
	private LatLng mPosition;

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
