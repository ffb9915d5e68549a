/*
 * Stand-in for the Baidu navigation SDK's guidance status (the SDK can't be had): what kind of
 * point the user is picking (1 via point, 2 end point).
 */
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
	public static int sPickPointType = 0;
}
