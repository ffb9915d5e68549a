/*
 * Stand-in for the Baidu navigation SDK's route plan node (the SDK can't be had): a node and
 * where it came from.
 */
package com.baidu.navisdk.model;

public class RoutePlanNode {
	private int mFrom;

	public void setFrom(int from) {
		mFrom = from;
	}

	public int getFrom() {
		return mFrom;
	}
}
