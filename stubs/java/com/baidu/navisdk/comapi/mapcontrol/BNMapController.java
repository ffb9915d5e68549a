/*
 * Stand-in for the Baidu navigation SDK's map controller (the SDK can't be had): a map of a
 * screen size, centre and zoom level that turns screen positions into map points, keeps its
 * observers and lets a test or the start tap it.
 */
package com.baidu.navisdk.comapi.mapcontrol;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BNMapController {
	private static final BNMapController sInstance = new BNMapController();

	private final List<BNMapObserver> mObservers = new CopyOnWriteArrayList<BNMapObserver>();
	private int mWidth = 480;
	private int mHeight = 800;
	private double mCenterLat = 39.915;
	private double mCenterLng = 116.404;
	private int mLevel = 15;

	public static BNMapController getInstance() {
		return sInstance;
	}

	public BNMapController getMapController() {
		return this;
	}

	public void addObserver(BNMapObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		mObservers.remove(observer);
	}

	public void setMapStatus(int width, int height, double centerLat, double centerLng, int level) {
		mWidth = width;
		mHeight = height;
		mCenterLat = centerLat;
		mCenterLng = centerLng;
		mLevel = level;
	}

	/** Web Mercator scale at the centre: metres per pixel at this zoom level. */
	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		double mpp = 156543.03392 * Math.cos(Math.toRadians(mCenterLat)) / Math.pow(2, mLevel);
		double lat = mCenterLat - (y - mHeight / 2.0) * mpp / 110574.0;
		double lng = mCenterLng + (x - mWidth / 2.0) * mpp / (111320.0 * Math.cos(Math.toRadians(mCenterLat)));
		return new GeoPoint((int) Math.round(lng * 1e6), (int) Math.round(lat * 1e6));
	}

	/** The user taps the map at a screen position. */
	public void singleTap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		for (BNMapObserver o : mObservers) {
			o.update(this, BNMapObserver.TYPE_GESTURE, BNMapObserver.EVENT_SINGLE_TAP, e);
		}
		e.recycle();
	}
}
