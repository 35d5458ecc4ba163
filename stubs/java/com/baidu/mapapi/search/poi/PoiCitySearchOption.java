// Stand-in for the Baidu search SDK's PoiCitySearchOption (no map data, so the options are not used).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	public PoiCitySearchOption city(String city) {
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		return this;
	}

	public PoiCitySearchOption pageCapacity(int pageCapacity) {
		return this;
	}
}
