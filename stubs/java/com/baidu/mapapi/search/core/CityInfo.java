/*
 * Stand-in for the Baidu search SDK's CityInfo (not served): a city that has results.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
	public int num;
}
