// Stand-in for the Baidu search SDK's SuggestionSearchOption (no map data, so the options are not used).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	public SuggestionSearchOption keyword(String keyword) {
		return this;
	}

	public SuggestionSearchOption city(String city) {
		return this;
	}
}
