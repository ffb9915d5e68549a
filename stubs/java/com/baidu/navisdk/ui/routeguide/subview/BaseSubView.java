/*
 * Stand-in for the Baidu navigation SDK's sub-view base (the SDK can't be had): a view of the
 * guidance screen that can be shown and hidden.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public abstract class BaseSubView {
	protected PickPointListener listener;
	private boolean mShowing;

	protected void show() {
		mShowing = true;
	}

	protected void hide() {
		mShowing = false;
	}

	public boolean isShowing() {
		return mShowing;
	}
}
