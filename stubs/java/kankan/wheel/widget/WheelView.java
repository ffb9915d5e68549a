/*
 * Stand-in for the kankan wheel picker (the library is not served): a column that shows the
 * current item with its neighbours dimmed; a tap above the middle turns the wheel back one item, below it
 * forward one. A cyclic wheel wraps around; otherwise items outside the range are refused.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		showItems();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		showItems();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		int old = mCurrentItem;
		if (index != old) {
			mCurrentItem = index;
			showItems();
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCurrentItem(mCurrentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
		}
		return true;
	}

	private void showItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		for (int i = mCurrentItem - mVisibleItems / 2; i <= mCurrentItem + mVisibleItems / 2; i++) {
			int index = mCyclic && count > 0 ? ((i % count) + count) % count : i;
			if (index >= 0 && index < count) {
				View item = mAdapter.getItem(index, null, this);
				item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
				addView(item);
			}
		}
	}
}
