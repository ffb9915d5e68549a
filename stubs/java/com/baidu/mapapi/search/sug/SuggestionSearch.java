/*
 * Stand-in for the Baidu suggestion search (not served): the code only creates it and sets its
 * listener; it asks for no suggestions.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}
}
