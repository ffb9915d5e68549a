/*
 * Feeds a store list from three parallel string lists: the names list sets the row count, and each
 * row shows a name, a second name and a price button taken from the same index. Rows are inflated
 * from store_block once and reused through a ViewHolder kept in the view tag. Rows whose name is
 * "iRoute" or ends with the baidu_title string show a disabled button reading the purchased string
 * in white.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ADStoreAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater myLayoutInflater;
	/**
	 * The three lists are read at the same position, so the price and second-name lists must be at
	 * least as long as the names list.
	 */
	private ArrayList<String> mArrayListName = new ArrayList<String>();
	private ArrayList<String> mArrayListPrice = new ArrayList<String>();
	private ArrayList<String> mArrayListName2 = new ArrayList<String>();

	public ADStoreAdapter (Context context, ArrayList<String> arrayListName, ArrayList<String> arrayListPrice, ViewGroup parent, ArrayList<String> arrayListName2) {
		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		mArrayListName = arrayListName;
		mArrayListPrice = arrayListPrice;
		mArrayListName2 = arrayListName2;
	}
	
	@Override
	public int getCount() {
		return mArrayListName.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items; callers always get null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		// A null convertView means no recycled row, so one is inflated and its views looked up
		// once; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = myLayoutInflater.inflate(
					R.layout.store_block, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.mTextViewname = (TextView) convertView
					.findViewById(R.id.textView_name);
			viewHolder.mButtonPrice = (Button) convertView
					.findViewById(R.id.button_price);
			viewHolder.mTextViewname2 = (TextView) convertView
					.findViewById(R.id.textView_name2);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.mTextViewname.setText(mArrayListName.get(position));
		viewHolder.mTextViewname2.setText(mArrayListName2.get(position));
		viewHolder.mButtonPrice.setText(mArrayListPrice.get(position));
		// Checked after the price text is set, so matching rows replace the price with the
		// purchased label.
		if (mArrayListName.get(position).equals("iRoute"))
		{
			viewHolder.mButtonPrice.setEnabled(false);
			viewHolder.mButtonPrice.setText(mContext.getString(R.string.purchased));
			viewHolder.mButtonPrice.setTextColor(Color.WHITE);
		}
		else if (mArrayListName.get(position).endsWith(mContext.getString(R.string.baidu_title)))
		{
			viewHolder.mButtonPrice.setEnabled(false);
			viewHolder.mButtonPrice.setText(mContext.getString(R.string.purchased));
			viewHolder.mButtonPrice.setTextColor(Color.WHITE);
		}

		// A click re-applies the purchased state for the same matching rows; for any other row it
		// changes nothing.
		viewHolder.mButtonPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mArrayListName.get(position).equals("iRoute"))
				{
					viewHolder.mButtonPrice.setEnabled(false);
					viewHolder.mButtonPrice.setText(mContext.getString(R.string.purchased));
					viewHolder.mButtonPrice.setTextColor(Color.WHITE);
				}
				else if (mArrayListName.get(position).endsWith(mContext.getString(R.string.baidu_title)))
				{
					viewHolder.mButtonPrice.setEnabled(false);
					viewHolder.mButtonPrice.setText(mContext.getString(R.string.purchased));
					viewHolder.mButtonPrice.setTextColor(Color.WHITE);
				}	
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches a row's three child views so findViewById runs only when the row is first inflated.
	 */
	private static class ViewHolder {

		public TextView mTextViewname;
		public Button mButtonPrice;
		public TextView mTextViewname2;
	}
}
