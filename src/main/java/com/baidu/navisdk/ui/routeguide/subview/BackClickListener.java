package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * The pick-point view's back button: leaves picking and hides the view.
 */
class BackClickListener implements View.OnClickListener {
	private final PickPointSubView mSubView;

	BackClickListener(PickPointSubView subView) {
		mSubView = subView;
	}

	@Override
	public void onClick(View v) {
		mSubView.onBackPressed();
		mSubView.hide();
	}
}
