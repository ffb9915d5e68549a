package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * The pick-point view's confirm button: hands on the picked point and hides the view.
 */
class ConfirmClickListener implements View.OnClickListener {
	private final PickPointSubView mSubView;

	ConfirmClickListener(PickPointSubView subView) {
		mSubView = subView;
	}

	@Override
	public void onClick(View v) {
		mSubView.handlePendingPick();
		mSubView.hide();
	}
}
