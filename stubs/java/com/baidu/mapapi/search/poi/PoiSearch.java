/*
 * Stand-in for the Baidu place search (not served): searches the places that the test or the
 * start has put in PLACES, by city and keyword, and answers on the main thread as the service does.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiSearch {
	/** The places the service knows. */
	public static final List<PoiInfo> PLACES = new CopyOnWriteArrayList<PoiInfo>();

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		Map<String, CityInfo> others = new LinkedHashMap<String, CityInfo>();
		for (PoiInfo p : PLACES) {
			if (p.name == null || !p.name.contains(option.mKeyword)) {
				continue;
			}
			if (p.city.equals(option.mCity)) {
				if (result.mPois.size() < option.mPageCapacity) {
					result.mPois.add(p);
				}
			} else {
				CityInfo c = others.get(p.city);
				if (c == null) {
					c = new CityInfo();
					c.city = p.city;
					others.put(p.city, c);
				}
				c.num++;
			}
		}
		if (result.mPois.isEmpty()) {
			result.error = others.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			result.mCities.addAll(others.values());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/** Releases the search: no answer reaches the listener after it. */
	public void destroy() {
		mListener = null;
	}
}
