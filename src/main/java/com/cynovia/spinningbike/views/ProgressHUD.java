/*
 * Builds, configures and shows a progress dialog without a title in one call to show(). The dialog
 * is returned so the caller can dismiss it when the work ends.
 */
package com.cynovia.spinningbike.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovia.spinningbike.R;

/**
 * A modal spinner with a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// The window feature has to be requested before setContentView, or Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_hud);
		((ProgressBar) dialog.findViewById(R.id.spinnerImageView)).setIndeterminate(indeterminate);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		// A null or empty message hides the text view, leaving only the spinner.
		if (message == null || message.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		// This listener runs only when the dialog is cancelled; with cancelable false, back cannot
		// cancel it.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
