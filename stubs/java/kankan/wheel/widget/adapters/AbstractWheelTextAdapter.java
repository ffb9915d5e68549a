/*
 * Stand-in for the kankan wheel picker's text adapter (the library is not served): each item is
 * the given item layout with its text view set to getItemText(index), or a plain TextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	private int mItemResource;
	private int mItemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mItemResource == NO_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(mItemResource, parent, false);
		}
		TextView text = mItemTextResource == NO_RESOURCE ? (TextView) view : (TextView) view.findViewById(mItemTextResource);
		text.setText(getItemText(index));
		return view;
	}
}
