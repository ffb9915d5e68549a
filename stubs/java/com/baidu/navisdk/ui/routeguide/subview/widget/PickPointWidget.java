/*
 * Stand-in for the Baidu navigation SDK's pick-point popup (the SDK can't be had): a text popup
 * that shows the picked map point.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Keeps the picked point and shows its title, plus any subtitle on a second line, in a TextView
 * that starts hidden; the icon, centring and listener arguments are ignored.
 */
public class PickPointWidget {
	private final TextView mView;
	private GeoPoint mGeoPoint;
	private BNMapController mMapController;

	public PickPointWidget(Activity activity) {
		mView = new TextView(activity);
		mView.setVisibility(View.GONE);
	}

	public View getView() {
		return mView;
	}

	public void setEnabled(boolean enabled) {
		mView.setEnabled(enabled);
	}

	public void setMapController(BNMapController controller) {
		mMapController = controller;
	}

	public void show(GeoPoint point, String title, String subTitle, int iconId, boolean center, Object listener) {
		mGeoPoint = point;
		mView.setText(subTitle == null ? title : title + "\n" + subTitle);
		mView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
}
