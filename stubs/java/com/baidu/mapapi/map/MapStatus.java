/*
 * Stand-in for the Baidu map SDK's MapStatus (not served): the map's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom = Float.NaN;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/** What is left unset keeps the map's present value. */
		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}
