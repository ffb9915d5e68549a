package com.cynovia.spinningbike.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mapmyfitness.mmdk.route.MmdkRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * The MapMyFitness routes found, one row each with its name.
 */
public class MmfListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<MmdkRoute> mItems = new ArrayList<MmdkRoute>();

	public MmfListViewAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<MmdkRoute> items) {
		mItems.clear();
		mItems.addAll(items);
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
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(mItems.get(position).getName());
		return row;
	}
}
