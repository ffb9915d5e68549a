/*
 * Stand-in for the Baidu search SDK's PoiResult (not served): the places found, or the cities
 * that have them when the asked city has none.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	final List<PoiInfo> mPois = new ArrayList<PoiInfo>();
	final List<CityInfo> mCities = new ArrayList<CityInfo>();

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public List<CityInfo> getSuggestCityList() {
		return mCities;
	}
}
