/*
 * Shows a three-item wheel picker for the machine type. On OK it stores the chosen index in the
 * shared settings and returns to the main activity on tab index 2. The wheel's item index is the
 * stored machine type, so the adapter's name and icon arrays define what each stored value means.
 * While isComWire() is true, a headset-plug receiver stays registered for the activity's life and
 * starts or stops the controller's communication when the plug state changes.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ADMachineTypeSettingActivity extends Activity {
	
	private WheelView mTypeWheelView = null;
	
	/**
	 * Type at the time the screen opened, so that OK saves only on an actual change.
	 */
	private int mOldMachineType; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admachine_type_setting);

		mTypeWheelView = (WheelView)findViewById(R.id.wheelViewMachineType);
		mTypeWheelView.setVisibleItems(3);
		mTypeWheelView.setViewAdapter(new MachineTypeAdapter(this));
		mTypeWheelView.setCurrentItem(ADSettings.getInstance().getMachineType());
		mOldMachineType = ADSettings.getInstance().getMachineType();
		
		// onDestroy repeats this same check, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (ADSpinningBikeController.getInstance().isComWire()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			this.registerReceiver(mReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (ADSpinningBikeController.getInstance().isComWire()) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
		
		// Manually invoke GC to release some memory 
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Back is ignored, so okButtonPressed is the exit this screen offers.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Finishing after startActivity keeps this picker off the back stack.
	 */
	public void okButtonPressed(View view) {
		if (mOldMachineType != mTypeWheelView.getCurrentItem()) {
			ADSettings.getInstance().setMachineType(mTypeWheelView.getCurrentItem());
			ADSettings.getInstance().save(this);
		}
		
		Intent intent = new Intent(this, ADMainActivity.class);
		Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", 2);
        intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private class MachineTypeAdapter extends AbstractWheelTextAdapter {
		
		/**
		 * Parallel arrays: entry i names and draws machine type i, so both must keep the same
		 * length and order as the stored type values.
		 */
		private String [] mMachineTypeNames = {"Spinning Bike", "Bike", "Elliptical"};
		private int [] mMachineTypeIconIds = {R.drawable.setting_picker_icon_spining_bike, 
				R.drawable.setting_picker_icon_bike, 
				R.drawable.setting_picker_icon_elliptical};

		protected MachineTypeAdapter(Context context) {
			super(context, R.layout.machine_type_icon_name_item, 0);
			setItemTextResource(R.id.machine_type_name);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView imageViewMachineTypeIcon = (ImageView) view.findViewById(R.id.machine_type_icon);
			TextView textViewMachineTypeName = (TextView)view.findViewById(R.id.machine_type_name);
			
			// The typeface is loaded from assets each time an item is bound, and the bold span
			// covers the whole name.
			textViewMachineTypeName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Helvetica Neue.ttf"));
			SpannableString mSpannableStringType = new SpannableString(mMachineTypeNames[index]);
			mSpannableStringType.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringType.length(), 
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textViewMachineTypeName.setText(mSpannableStringType);
			
			imageViewMachineTypeIcon.setImageResource(mMachineTypeIconIds[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mMachineTypeNames.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mMachineTypeNames[index];
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// Acts only in controller service states 2 or 5 while isComWire() still holds. A
				// state extra of 1 starts communication, and any other value stops it, including
				// the default 0 when the extra is absent.
				if ((ADSpinningBikeController.getInstance().getServiceState() == 2) || 
						(ADSpinningBikeController.getInstance().getServiceState() == 5)) {
					if (ADSpinningBikeController.getInstance().isComWire()) {
						int state = intent.getIntExtra("state", 0);
						if (state == 1) {
							ADSpinningBikeController.getInstance().startComwireComm();
						}
						else{
							ADSpinningBikeController.getInstance().stopComwireComm();
						}
					}
				}
			}
		}
	};
}
