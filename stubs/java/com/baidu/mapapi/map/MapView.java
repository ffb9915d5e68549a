/*
 * Stand-in for the Baidu map SDK's MapView (not served): a plain view that draws nothing and
 * holds the BaiduMap, which records what the code draws.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap();
	private boolean mZoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("SDKInitializer.initialize must be called first");
		}
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControls = show;
	}

	public boolean isZoomControlsShown() {
		return mZoomControls;
	}

	/** The map's part of the screen's onDestroy; this map holds nothing to release. */
	public void onDestroy() {
	}
}
