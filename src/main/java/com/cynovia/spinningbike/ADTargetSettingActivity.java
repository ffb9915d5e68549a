/*
 * Lets the user type three workout targets (minutes, distance and calories) with digit buttons,
 * where the page showing in a horizontal paged view picks which target a press changes. Done
 * passes the targets to the shared ADSpinningBikeController's start, along with values read from
 * ADSettings. The screen does not change on Done; it moves to the training screen only when the
 * controller calls back with a Start status. It is the controller's action listener only between
 * onResume and onPause. A headset-plug receiver is registered and unregistered under the same
 * isComWire check.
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
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeActionListener;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;

public class ADTargetSettingActivity extends Activity implements ADSpinningBikeActionListener {
    private TextView mTextViewTime = null;
    private TextView mTextViewDistance = null;
    private TextView mTextViewCalories = null;
    
    /**
     * Targets start at zero and grow one digit per press, so any target left untouched reaches
     * start as zero.
     */
    private int mMinute = 0;
    private int mDistance = 0;
    private int mCalories = 0;
    
    /**
     * Page 0 edits minutes, page 1 edits distance, and any other page index edits calories.
     */
    private ADHorizontalPageScrollView mPageScrollView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adtarget_setting);
        
        mTextViewTime = (TextView)findViewById(R.id.textViewTime);
        mTextViewDistance = (TextView)findViewById(R.id.textViewDistance);
        mTextViewCalories = (TextView)findViewById(R.id.textViewCalories);
        // The custom font is applied only on API level M (23) and below; newer devices keep the
        // layout's typeface.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
            mTextViewTime.setTypeface(font);
            mTextViewDistance.setTypeface(font);
            mTextViewCalories.setTypeface(font);
        }

        
        TextView textViewDistanceUnit = (TextView)findViewById(R.id.textViewDistanceUnit);
        // Only the label follows the unit setting; the typed number is sent unconverted, together
        // with that same unit, in doneButtonPressed.
        if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km) {
            textViewDistanceUnit.setText(R.string.distance_metric_unit);
        }
        else {
            textViewDistanceUnit.setText(R.string.distance_imperial_unit);
        }

        setDisplayValue();
        
        mPageScrollView = (ADHorizontalPageScrollView)findViewById(R.id.horizontalScrollView1);
        
        // Registration is conditional, so onDestroy must apply the same check before
        // unregistering.
        if (ADSpinningBikeController.getInstance().isComWire()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mReceiver, filter);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (ADSpinningBikeController.getInstance().isComWire()) {
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
        System.gc();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so controller callbacks only reach this screen while it
        // is in the foreground.
        ADSpinningBikeController.getInstance().setActionListener(this);
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ADSpinningBikeController.getInstance().setActionListener(null);
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    // Starts or stops the wired communication when the headset jack is plugged or unplugged
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if ((ADSpinningBikeController.getInstance().getServiceState() == 2 ||
                     ADSpinningBikeController.getInstance().getServiceState() == 5) && 
                        ADSpinningBikeController.getInstance().isComWire()) {
                    // A missing "state" extra defaults to 0 and is handled like an unplug,
                    // stopping communication.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        ADSpinningBikeController.getInstance().startComwireComm();
                    }
                    else {
                        ADSpinningBikeController.getInstance().stopComwireComm();
                    }
                }
            }
        }
    };
    
    @Override
    public void onBackPressed() {
        // Calls load() on the settings before opening the main screen; finish() then removes this
        // screen from the back stack.
        ADSettings.getInstance().load();
        
        Intent intent = new Intent(ADTargetSettingActivity.this, ADMainActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void setDisplayValue() {
        mTextViewTime.setText(String.valueOf(mMinute));
        // Distance has no fractional input, so a whole number is shown with a fixed ".0", for
        // example 12 becomes "12.0".
        mTextViewDistance.setText(String.format("%d.0", mDistance));
        mTextViewCalories.setText(String.valueOf(mCalories));
    }
    
    public void numberButtonPressed(View view) {
        // The button tag must be a numeric string; a non-numeric tag makes Integer.valueOf throw
        // NumberFormatException.
        int tag = Integer.valueOf((String)view.getTag()).intValue();
        int currentPage = mPageScrollView.getCurrentPage();
        // Tag 200 clears the value of the current page
        if (tag == 200) {
            if (currentPage == 0) {
                mMinute = 0;
            }
            else if (currentPage == 1) {
                mDistance = 0;
            }
            else {
                mCalories = 0;
            }            
        }
        else {
            if (currentPage == 0) {
                // Digits are appended only while the value is below 10, which caps minutes at two
                // digits: 4 then 5 gives 45, and a third press is ignored because 45 is not below
                // 10.
                if (mMinute < 10) {
                    mMinute = mMinute * 10 + tag;
                }
            }
            else if (currentPage == 1) {
                if (mDistance < 10) {
                    mDistance = mDistance * 10 + tag;
                }
            }
            else {
                // Calories take a third digit: 99 is below 100, so pressing 9 gives 999, and later
                // presses are ignored.
                if (mCalories < 100) {
                    mCalories = mCalories * 10 + tag;
                }
            } 
        }
        
        setDisplayValue();
    }
    
    public void doneButtonPressed(View view) {
        ADSpinningBikeController.getInstance().setHeartRateSensorType(ADSettings.getInstance().getHeartRateSensorType());
        // Nothing navigates here; the move to training waits for onSpinningBikeStatusChanged to
        // report Start.
        ADSpinningBikeController.getInstance().start(mMinute, mDistance, ADSettings.getInstance().getDistanceUnit(), mCalories, ADSettings.getInstance().getGearRatio());
    }
   
    @Override
    public void onSpinningBikeConnectionStatusChanged(int connectionStatus) {
        // The passed connectionStatus is ignored; the controller's current status is read instead,
        // and only Error triggers the dialog.
        if (ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == ADSpinningBikeConnectionStatus.Error) {
            AlertDialog.Builder alert= new AlertDialog.Builder(ADTargetSettingActivity.this);
            alert.setMessage(getString(R.string.bluetooth_disconnected));
            
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int whichButton) {  
                    // Confirming the dialog returns to the main screen and finishes this one.
                    Intent intent = new Intent(ADTargetSettingActivity.this, ADMainActivity.class);
                    startActivity(intent);
                    finish();
                }  
             });  
            
            alert.show();
        }
    }

    @Override
    public void onSpinningBikeStatusChanged(int status) {
        if (status == ADSpinningBikeStatus.Start) {
            // finish() drops this screen, so Back from training does not return to target entry.
            Intent intent = new Intent(ADTargetSettingActivity.this, ADTrainingMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * The remaining listener callbacks must exist for the interface but do nothing on this screen.
     */
    @Override
    public void onSpinningBikePlusExceedTargetMinus10() {
    }
    
    @Override
    public void onSpinningBikePlusLowerThanTargetMinus10() {
    }
    
    @Override
    public void onSpinningBikePlusExceedTarget() {
    }
    
    @Override
    public void onSpinningBikePlusLowerThanTarget() {

    }
    
    @Override
    public void onSpinningBikeDidReceiveLogo(int logo) {
    }
    
    /**
     * Sport data arriving before training starts is discarded here.
     */
    @Override
    public void onSpinningBikeDidReceiveSportData(ADSportData sportData) {
        
    }
    
    @Override
    public void onSpinningBikeHeartRateModeEnableChange(boolean heartRateModeEnable) {
    }

}
