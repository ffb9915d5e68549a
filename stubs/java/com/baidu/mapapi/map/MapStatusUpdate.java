/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not served): a change of the map status.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}

	/** Unset parts keep the old values; the zoom stays within the map's levels 3 to 21. */
	MapStatus applyTo(MapStatus old) {
		float zoom = Float.isNaN(mStatus.zoom) ? old.zoom : Math.max(3, Math.min(21, mStatus.zoom));
		return new MapStatus(mStatus.target != null ? mStatus.target : old.target, zoom);
	}
}
