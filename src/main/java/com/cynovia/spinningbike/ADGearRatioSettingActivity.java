/*
 * Keypad screen for editing the gear ratio. It starts from the ADSettings value formatted to one
 * decimal in the default locale. numberButtonPressed edits the text in mGearRatio.
 * doneButtonPressed parses it, rejects values outside 1 to 12 with a dialog, saves only a changed
 * value, and reopens ADMainActivity on tab 2. On ComWire controllers a receiver starts or stops
 * ComWire communication as a headset plug is inserted or removed.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ADGearRatioSettingActivity extends Activity {

	private TextView mTextViewGearRatio = null;
	private String mGearRatio = null;
	/**
	 * Taken from the default locale, the same locale NumberFormat uses to parse in
	 * doneButtonPressed, so typed text and parsing agree.
	 */
	private char mDecimalSeparator;
	/**
	 * Compared with the parsed value in doneButtonPressed, so settings are saved only when the
	 * ratio changed.
	 */
	private float mOldGearRatio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adgear_ratio_setting);

		DecimalFormatSymbols df = new DecimalFormatSymbols(
				Locale.getDefault());
		mDecimalSeparator = df.getDecimalSeparator();
		// Comma locales get a button image that shows a comma instead of a dot.
		if (mDecimalSeparator == ',') {
			Button buttonDecimalSeparator = (Button) findViewById(R.id.buttonDecimalSeparator);
			buttonDecimalSeparator
					.setBackgroundResource(R.drawable.target_setting_dot_fr_button);
		}

		mTextViewGearRatio = (TextView) findViewById(R.id.textViewGearRatio);

		// The custom font is applied only up to API 23.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/BankGothic.dfont");
			mTextViewGearRatio.setTypeface(tf);
		}

		// One decimal in the default locale, so a stored 3.5 shows as "3.5", or "3,5" where the
		// separator is a comma.
		mGearRatio = String.format(Locale.getDefault(), "%.01f",
				ADSettings.getInstance().getGearRatio());

		mOldGearRatio = ADSettings.getInstance().getGearRatio();

		setDisplayValue();
		
		// onDestroy unregisters only under the same isComWire check, so both calls must give the
		// same answer.
		if(ADSpinningBikeController.getInstance().isComWire()) {
	    	IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(mReceiver, filter);
	    }

		Log.e("ADSportData", "" + ADSportData.mGearRatio);
	}

	@Override
	protected void onDestroy() {
		if(ADSpinningBikeController.getInstance().isComWire())
			unregisterReceiver(mReceiver);
		super.onDestroy();

		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
	}

	private void setDisplayValue() {
		mTextViewGearRatio.setText(mGearRatio);
	}

	/**
	 * Each key's tag must be a numeric string; Integer.valueOf throws on anything else.
	 */
	public void numberButtonPressed(View v) {
		String tagString = (String) v.getTag();

		int tagInt = Integer.valueOf(tagString);

		// Tag 200 clears the entry back to "0".
		if (tagInt == 200) {
			mGearRatio = "0";
		} else {
			int cDotIndex = mGearRatio.indexOf(mDecimalSeparator);

			// The separator can be added only once.
			if (tagInt == 300) { // .
				if (cDotIndex == -1) {
					mGearRatio += mDecimalSeparator;
				}
			} else {
				// A lone "0" is replaced rather than extended, so pressing 7 gives "7", not "07".
				if (mGearRatio.equalsIgnoreCase("0")) {
					mGearRatio = String.valueOf(tagInt);
				} else {
					// Length limits allow two whole digits and one decimal. For example, "12"
					// rejects a third digit, "3.5" stops at length 3, and "12.5" stops at length
					// 4.
					if (cDotIndex == -1) {
						if (mGearRatio.length() < 2) {
							mGearRatio += String.valueOf(tagInt);
						}
					} else {
						if (cDotIndex == 1) {
							if (mGearRatio.length() < 3) {
								mGearRatio += String.valueOf(tagInt);
							}
						} else {
							if (mGearRatio.length() < 4) {
								mGearRatio += String.valueOf(tagInt);
							}
						}
					}
				}
			}
		}

		setDisplayValue();
	}

	public void doneButtonPressed(View v) {
		float gearRatio = 1;

		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

		try {
			// parse reads the leading number, so "3." gives 3. On ParseException the screen stays
			// unchanged.
			Number n = nf.parse(mGearRatio);
			gearRatio = n.floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// The range is inclusive, so 1 and 12 are accepted.
		if (gearRatio < 1f || gearRatio > 12f) {
			android.app.AlertDialog.Builder alert_box = new AlertDialog.Builder(
					this);
			alert_box.setMessage(getString(R.string.gear_ratio_must_be_between_1_12));

			alert_box.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// OK only closes the dialog, leaving the entry for the user to correct.
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			alert_box.show();
		} else {
			// Exact float comparison; an unchanged value skips the save.
			if (mOldGearRatio != gearRatio) {
				ADSettings.getInstance().setGearRatio(gearRatio);
				ADSettings.getInstance().save(this);
			}

			// show menu tab2
			Intent i = new Intent(this, ADMainActivity.class);

			Bundle b = new Bundle();

			// ADMainActivity reads tabIndex to open the tab this screen belongs to.
			b.putInt("tabIndex", 2);
			i.putExtras(b);
			
			this.startActivity(i);
			this.finish();
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Acts only on headset plug events while the service state is 2 or 5 and the
	        // controller still uses ComWire.
	        if (Intent.ACTION_HEADSET_PLUG.equals(action)&& 
	           (ADSpinningBikeController.getInstance().getServiceState() == 2 ||
	        	ADSpinningBikeController.getInstance().getServiceState() == 5) &&
	        	ADSpinningBikeController.getInstance().isComWire()) {
	            int headsetState = intent.getIntExtra("state", 0);
	            // The ACTION_HEADSET_PLUG state extra is 1 when plugged in, which starts
	            // communication. Any other value stops it.
	            if(headsetState == 1){
	            	ADSpinningBikeController.getInstance().startComwireComm();
	            }	
	            else {
	            	ADSpinningBikeController.getInstance().stopComwireComm();
	            }	
	        } 
	    }
	};
}
