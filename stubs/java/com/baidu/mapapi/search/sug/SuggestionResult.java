// Stand-in for the Baidu search SDK's SuggestionResult: completions of a keyword, each a place name with its city.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
	}

	private final List<SuggestionInfo> mSuggestions;

	/** Not found, with no list, when there are none. */
	SuggestionResult(List<SuggestionInfo> suggestions) {
		error = suggestions.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mSuggestions = suggestions.isEmpty() ? null : suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
