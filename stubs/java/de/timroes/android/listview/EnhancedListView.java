/*
 * Stand-in for the EnhancedListView library (not served): a ListView whose rows can be dismissed
 * (by a swipe, or by dismiss() from a test) with an undo for the last dismissal.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EnhancedListView extends ListView {
	public enum SwipeDirection {
		BOTH, START, END
	}

	public enum UndoStyle {
		SINGLE_POPUP, MULTILEVEL_POPUP, COLLAPSED_POPUP
	}

	public interface OnDismissCallback {
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();
	}

	private OnDismissCallback mDismissCallback;
	private boolean mSwipeEnabled;
	private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
	private UndoStyle mUndoStyle = UndoStyle.SINGLE_POPUP;
	private Undoable mLastUndoable;

	public EnhancedListView(Context context) {
		super(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDismissCallback(OnDismissCallback callback) {
		mDismissCallback = callback;
	}

	public void enableSwipeToDismiss() {
		mSwipeEnabled = true;
	}

	public void disableSwipeToDismiss() {
		mSwipeEnabled = false;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		mSwipeDirection = direction;
	}

	public void setUndoStyle(UndoStyle style) {
		mUndoStyle = style;
	}

	/** The user swipes a row away. */
	public void delete(int position) {
		if (mSwipeEnabled && mDismissCallback != null) {
			mLastUndoable = mDismissCallback.onDismiss(this, position);
		}
	}

	/** The user taps the undo popup. */
	public void undo() {
		if (mLastUndoable != null) {
			mLastUndoable.undo();
			mLastUndoable = null;
		}
	}
}
