/*
 * Stand-in for de.timroes EnhancedListView (not served): a ListView whose rows can be swiped away
 * when swipe-to-dismiss is on. A swipe (delete) asks the dismiss callback, which removes the row
 * and gives an Undoable; the undo popup's button (undo) undoes the last dismissal, as the
 * SINGLE_POPUP style does, and a new swipe discards the earlier undo.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class EnhancedListView extends ListView {
	public enum SwipeDirection { BOTH, START, END }

	public enum UndoStyle { SINGLE_POPUP, MULTILEVEL_POPUP, COLLAPSED_POPUP }

	public interface OnDismissCallback {
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();
	}

	private OnDismissCallback mDismissCallback;
	private boolean mSwipeEnabled;
	private Undoable mPendingUndo;

	public EnhancedListView(Context context) {
		super(context);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedListView setDismissCallback(OnDismissCallback callback) {
		mDismissCallback = callback;
		return this;
	}

	public EnhancedListView enableSwipeToDismiss() {
		if (mDismissCallback == null) {
			throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
		}
		mSwipeEnabled = true;
		return this;
	}

	public EnhancedListView disableSwipeToDismiss() {
		mSwipeEnabled = false;
		return this;
	}

	public EnhancedListView setSwipeDirection(SwipeDirection direction) {
		return this;
	}

	public EnhancedListView setUndoStyle(UndoStyle style) {
		return this;
	}

	/** The user swipes the row at position away; false when swiping is off. */
	public boolean delete(int position) {
		if (!mSwipeEnabled || mDismissCallback == null || position < 0 || position >= getAdapter().getCount()) {
			return false;
		}
		mPendingUndo = mDismissCallback.onDismiss(this, position);
		return true;
	}

	/** The user taps the undo popup's button; false when there is nothing to undo. */
	public boolean undo() {
		Undoable undoable = mPendingUndo;
		mPendingUndo = null;
		if (undoable == null) {
			return false;
		}
		undoable.undo();
		return true;
	}
}
