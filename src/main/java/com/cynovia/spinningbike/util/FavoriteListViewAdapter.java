/*
 * Backs a list of stored route briefs. setItems copies into a new list only the briefs whose name
 * contains the trimmed filter, with both lower-cased in the default locale. getView fills a
 * recycled or newly inflated route_list_row with the brief's name and its distance as a
 * one-decimal number.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of stored routes: name and distance in the user's unit (the list header names it). Items
 * can be filtered by a text that the name must contain, ignoring case.
 */
public class FavoriteListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RouteBrief> mItems = new ArrayList<RouteBrief>();

	public FavoriteListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<RouteBrief> items) {
		// An empty filter keeps every brief, since every name contains the empty string.
		setItems(items, "");
	}

	public void setItems(List<RouteBrief> items, String filter) {
		List<RouteBrief> shown = new ArrayList<RouteBrief>();
		// The filter must not be null, as trim is called on it. Example: "  Park " becomes "park",
		// which keeps a brief named "Central PARK".
		String text = filter.trim().toLowerCase(Locale.getDefault());
		for (RouteBrief item : items) {
			if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
				shown.add(item);
			}
		}
		// The list is replaced, not changed in place, so the list view redraws only after
		// notifyDataSetChanged.
		mItems = shown;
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
		RouteBrief item = mItems.get(position);
		// Stored distances are metres, divided by 1000 when the unit setting is 0 and by 1609.344
		// otherwise. Example: 5000 shows as 5.0 with unit 0 and as 3.1 with any other unit
		// (3.107).
		double distance = item.getTotalDistance() / (ADSettings.getInstance().getDistanceUnit() == 0 ? 1000.0 : 1609.344);
		((TextView) convertView.findViewById(R.id.route_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.route_distance)).setText(String.format("%.1f", distance));
		return convertView;
	}
}
