// Stand-in for the Baidu search SDK's GeoCodeOption: an address (a place's name or address) in a city.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String mCity;
	String mAddress = "";

	public GeoCodeOption city(String city) {
		mCity = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}
