/*
 * Stand-in for the Baidu map SDK's overlay helper (not served): draws a group of overlays on a map
 * and moves the map to show them.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {
	protected final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap map) {
		mBaiduMap = map;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions()) {
			mOverlays.add(mBaiduMap.addOverlay(o));
		}
	}

	public final void removeFromMap() {
		for (Overlay o : mOverlays) {
			o.remove();
		}
		mOverlays.clear();
	}

	/** Centres the map on the middle of what this manager drew. */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		boolean any = false;
		for (Overlay o : mOverlays) {
			List<LatLng> pts = new ArrayList<LatLng>();
			if (o instanceof Marker) {
				pts.add(((Marker) o).getPosition());
			} else if (o instanceof Polyline) {
				pts.addAll(((Polyline) o).getPoints());
			}
			for (LatLng p : pts) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
				any = true;
			}
		}
		if (any) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)).build()));
		}
	}
}
