/*
 * Shows routes as list rows. setItems keeps its own copy of the given routes. getView writes each
 * route's name and its distance divided by 1000 or 1609.344, followed by the matching unit string
 * from resources; ADSettings' distance unit chooses between the two.
 */
package com.cynovia.spinningbike.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.R;
import com.mapmyfitness.mmdk.route.MmdkRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of MapMyFitness routes found near a place: name and distance with the user's unit.
 */
public class MmfListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MmdkRoute> mItems = new ArrayList<MmdkRoute>();

	public MmfListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<MmdkRoute> items) {
		// Because this is a copy, later changes to the caller's list reach the rows only through
		// another setItems call.
		mItems = new ArrayList<MmdkRoute>(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null instead of throwing.
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_list_row, parent, false);
		}
		MmdkRoute item = mItems.get(position);
		// Unit 0 selects the 1000 divisor and the metric unit string, and any other value selects
		// 1609.344 and the imperial one. Example: a distance of 8046.72 shows 8.0 with the metric
		// string or 5.0 with the imperial one.
		boolean metric = ADSettings.getInstance().getDistanceUnit() == 0;
		((TextView) convertView.findViewById(R.id.route_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.route_distance)).setText(String.format("%.1f %s", item.getDistance() / (metric ? 1000.0 : 1609.344),
				mContext.getString(metric ? R.string.distance_metric_unit_s : R.string.distance_imperial_unit_s)));
		return convertView;
	}
}
