package com.cynovia.spinningbike.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a spinning wheel and a message, shown while the app waits for the server.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		LinearLayout box = new LinearLayout(context);
		ProgressBar wheel = new ProgressBar(context);
		wheel.setIndeterminate(indeterminate);
		box.addView(wheel);
		TextView text = new TextView(context);
		text.setText(message);
		box.addView(text);
		dialog.setContentView(box);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
