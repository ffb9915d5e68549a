/*
 * Stand-in for the kankan wheel picker's adapter (the library is not served): the items a wheel
 * shows.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
