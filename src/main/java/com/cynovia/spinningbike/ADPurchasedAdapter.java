/*
 * Fills a list in which row n shows position n of two parallel string lists passed to the
 * constructor. The row count comes from the first list only, so the second list must be at least
 * as long or getView throws IndexOutOfBoundsException. Each row is inflated from purchased_block
 * once, and its two TextViews are kept in a ViewHolder stored as the view's tag for reuse.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ADPurchasedAdapter extends BaseAdapter {

	private LayoutInflater 		myLayoutInflater;
	private Context				mContext;
	private ArrayList<String> 	mArrayListName = new ArrayList<String>();
	private ArrayList<String> 	mArrayListName2 = new ArrayList<String>();

	public ADPurchasedAdapter(Context context, ArrayList<String> myArrayListName1, ViewGroup container, ArrayList<String> myArrayListName2) {

		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		// The caller's lists are stored by reference, not copied, so later changes to them show
		// after the adapter is notified.
		mArrayListName = myArrayListName1; 
		mArrayListName2 = myArrayListName2;
		
	}

	@Override
	public int getCount() {
		return mArrayListName.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, since rows carry no identity of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are inflated and looked up only when there is no recycled row. A recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			convertView = myLayoutInflater.inflate(R.layout.purchased_block, parent, false);

			holder = new ViewHolder();
			
			holder.mTextViewname = (TextView) convertView.findViewById(R.id.textView_name);
			holder.mTextViewname2 = (TextView) convertView.findViewById(R.id.textView_name2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTextViewname.setText(mArrayListName.get(  position  ));
		holder.mTextViewname2.setText(mArrayListName2.get(  position  ));

		return convertView;
	}
	
	private static class ViewHolder {

		public TextView mTextViewname;
		public TextView mTextViewname2;
	}

}
