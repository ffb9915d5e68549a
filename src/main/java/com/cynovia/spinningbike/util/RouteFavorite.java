package com.cynovia.spinningbike.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored route: its name, its points as {latitude, longitude} pairs, and its total distance in
 * metres.
 */
public class RouteFavorite {
	private String name = "";
	private double totalDistance;
	private List<double[]> points = new ArrayList<double[]>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public List<double[]> getPoints() {
		return points;
	}

	public void setPoints(List<double[]> points) {
		this.points = points;
	}
}
