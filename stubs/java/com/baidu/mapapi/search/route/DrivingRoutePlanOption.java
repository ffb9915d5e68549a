/*
 * Stand-in for the Baidu search SDK's DrivingRoutePlanOption (not served).
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only start, end and pass-by nodes, no driving policy.
 */
public class DrivingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;
	List<PlanNode> mPassBy = new ArrayList<PlanNode>();

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		mPassBy = passBy;
		return this;
	}
}
