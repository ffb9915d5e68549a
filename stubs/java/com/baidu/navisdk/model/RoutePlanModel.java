/*
 * Stand-in for the Baidu navigation SDK's route plan model (the SDK can't be had): holds the node
 * being picked on the map.
 */
package com.baidu.navisdk.model;

public class RoutePlanModel {
	private final RoutePlanNode mPointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return mPointSelectNode;
	}
}
