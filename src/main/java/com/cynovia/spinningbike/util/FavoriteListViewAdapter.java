package com.cynovia.spinningbike.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.spinningbike.ADSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stored routes, one row each with its name and distance in the user's unit; setItems with a
 * text keeps the routes whose name holds it.
 */
public class FavoriteListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<RouteBrief> mItems = new ArrayList<RouteBrief>();

	public FavoriteListViewAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<RouteBrief> items) {
		setItems(items, "");
	}

	public void setItems(List<RouteBrief> items, String filter) {
		mItems.clear();
		for (RouteBrief brief : items) {
			if (brief.getName().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()))) {
				mItems.add(brief);
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		RouteBrief brief = mItems.get(position);
		double km = brief.getTotalDistance() / 1000.0;
		double distance = ADSettings.getInstance().getDistanceUnit() == 0 ? km : km * 0.621371192;
		((TextView) row.findViewById(android.R.id.text1)).setText(brief.getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(String.format("%.1f", distance));
		return row;
	}
}
