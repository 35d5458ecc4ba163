// Stand-in for the Baidu search SDK's GeoCodeOption (no map data, so the options are not used).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		return this;
	}
}
