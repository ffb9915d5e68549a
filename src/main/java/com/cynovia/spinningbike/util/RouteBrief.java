package com.cynovia.spinningbike.util;

/**
 * What the favorite list shows of a stored route: its name and total distance in metres, and the
 * key of the whole route in PathUtil's store.
 */
public class RouteBrief {
	private String name;
	private double totalDistance;
	private String key;

	public RouteBrief(String name, double totalDistance, String key) {
		this.name = name;
		this.totalDistance = totalDistance;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public String getKey() {
		return key;
	}

	/** The same stored route: the same key. */
	@Override
	public boolean equals(Object o) {
		return o instanceof RouteBrief && key.equals(((RouteBrief) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	public RouteFavorite toRouteFavorite() {
		return PathUtil.getRouteFavorite(key);
	}
}
