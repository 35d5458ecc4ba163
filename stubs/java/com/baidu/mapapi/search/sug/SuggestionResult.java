// Stand-in for the Baidu search SDK's SuggestionResult: completions of a keyword (none: there is no map data).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return null;
	}
}
