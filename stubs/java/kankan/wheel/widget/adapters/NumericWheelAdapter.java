/*
 * Stand-in for the kankan wheel picker's numeric adapter (the library is not served): the numbers
 * from min to max, each shown through the format.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	protected CharSequence getItemText(int index) {
		return String.format(mFormat, mMin + index);
	}
}
