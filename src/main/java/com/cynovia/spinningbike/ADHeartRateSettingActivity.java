/*
 * Collects a heart-rate target and a duration in minutes on a keypad, then asks the bike
 * controller to start a session. The pulse default comes from the age in ADSettings. Digit buttons
 * edit the value shown on the current page of a horizontal page scroller, and the done button
 * checks the pulse against a range from age before calling start. The activity is the controller's
 * action listener between onResume and onPause: a Start status opens the training screen, and an
 * Error connection status shows a dialog leading back to the main screen.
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
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;

public class ADHeartRateSettingActivity extends Activity implements ADSpinningBikeActionListener{

    /**
     * The time and pulse fields show the values being typed; the reminder field shows the
     * age-derived maximum heart rate.
     */
    private TextView mTextViewTime = null;
    private TextView mTextViewHeartRate = null;
    private TextView mTextViewHeartRateReminder = null;
    
    /**
     * Minutes entered on page 1 of the scroller, capped at two digits by numberButtonPressed.
     */
    private int mMinute = 0;
    /**
     * Target pulse entered on page 0, capped at three digits; it is also the value validated and
     * sent to start.
     */
    private int mPulse = 0;
    
    private ADHorizontalPageScrollView mPageScrollView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_adheart_rate_setting);
        
        mTextViewTime = (TextView)findViewById(R.id.textViewTime);
        mTextViewHeartRate = (TextView)findViewById(R.id.textViewHeartRate);
        mTextViewHeartRateReminder = (TextView)findViewById(R.id.textViewHeartRateReminder);
        
        // The asset font is applied only on Android 6.0 (M) and older.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
            mTextViewTime.setTypeface(font);
            mTextViewHeartRate.setTypeface(font);
            mTextViewHeartRateReminder.setTypeface(font);
        }
       	

       	// An empty age gives a default pulse of 80. Otherwise the pulse is 65% of (210 - age),
       	// truncated: age 40 gives 170 * 0.65 = 110.5, so 110.
       	String age = ADSettings.getInstance().getAgeString();
       	if( age.length() == 0 ){
       		mPulse = 80;
       	}else{
       		int correctAge = 0;
       		// Assumes a non-empty age string is numeric; any other text makes Integer.valueOf
       		// throw NumberFormatException.
       		correctAge = Integer.valueOf(age);
       		mPulse = (int) ((210-correctAge) * 0.65F);
       		int maxHeartRate =  210-correctAge;
       		// The pulse falls below 30 only when the age is 164 or more (46 * 0.65 = 29.9); it is
       		// then clamped to 30 and a profile warning is shown.
       		if( mPulse < 30 ){
       			mPulse = 30;
       			
    			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	        alert.setMessage(getString(R.string.user_profile_setting_error));
    	        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(DialogInterface dialog, int whichButton) {
    	            }
    	        });
    	        alert.show();
       		}
       		// Checked after the 30 clamp, so for an age above 150 this wins. Age 200 gives a
       		// maximum of 10 and a pulse of 6, which becomes 30 with the dialog and then 60.
       		if(maxHeartRate < 60){
	        	mPulse = 60;
	        }
       		// The reminder field shows the maximum rate, not the pulse. On the empty-age path it
       		// keeps its layout text.
       		mTextViewHeartRateReminder.setText(String.valueOf(maxHeartRate));
       	}
       	setDisplayValue();
        
        
        mPageScrollView = (ADHorizontalPageScrollView)findViewById(R.id.horizontalScrollView1);

        // Registered only for com-wire; onDestroy repeats the condition because unregistering a
        // receiver that was never registered throws.
        if(ADSpinningBikeController.getInstance().isComWire()){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mReceiver,filter);
        }
    }

    @Override
    protected void onDestroy() {
        if(ADSpinningBikeController.getInstance().isComWire() == true){
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Listening only while in the foreground keeps controller callbacks, which show dialogs
        // and start activities, from reaching a paused screen.
        ADSpinningBikeController.getInstance().setActionListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ADSpinningBikeController.getInstance().setActionListener(null);
    }

    /**
     * Unlike the route screens, returns to ADMainActivity with no "tabIndex" extra.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ADMainActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void setDisplayValue(){
        mTextViewTime.setText(String.valueOf(mMinute));
        mTextViewHeartRate.setText(String.valueOf(mPulse));
    }
    
    /**
     * Each key's tag holds its value as a string; 200 means clear. Digits are appended while the
     * value is still short: on page 0, pressing 1, 2, 3 gives 1, 12, 123, and a fourth digit is
     * ignored because 123 is not below 100. On any page other than 0, digits go to minutes, which
     * stop at two digits (for example 45). Clear acts only on pages 0 and 1.
     */
    public void numberButtonPressed(View view){
        String tagString = (String)view.getTag();
        int value = Integer.valueOf(tagString);
        
        int currentPage = mPageScrollView.getCurrentPage();
        
        // tag 200 is the clear button
        if( value == 200 ){
            if( currentPage == 0 ){
                mPulse = 0;
            }else if( currentPage == 1 ){
                mMinute = 0;
            }
        }else{
            if( currentPage == 0 ){
                if( mPulse < 100 ){
                    mPulse = mPulse * 10 + value;
                }
            }else{
                if( mMinute < 10 ){
                    mMinute = mMinute * 10 + value;
                }
            }
        }
        setDisplayValue();
    }

    /**
     * Without an age no maximum can be computed. The scroller is reset to the pulse page and the
     * dialog offers the profile screen.
     */
    public void doneButtonPressed(View view){
    	String age = ADSettings.getInstance().getAgeString();
    	if( age.length() == 0 ){
    		mPageScrollView.scrollTo(0, 0);
    		
   			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setMessage(getString(R.string.unable_to_calculate_your_max_hr_due_to_age_is_not_available_at_your_personal_profile));
	        alert.setPositiveButton(getString(R.string.set_up_my_profile), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	Intent intent = new Intent(ADHeartRateSettingActivity.this, ADProfileActivity.class);
	                startActivity(intent);
	                finish();
	            }
	        });
	        alert.show();
    	}else{
    		int correctAge = 0;
    		correctAge = Integer.valueOf(age);
	        // Example: age 40 gives a valid pulse range of 31 to 170 inclusive. A pulse clamped to
	        // 30 in onCreate fails this check until the user edits it.
	        int maxHR = 210 - correctAge;
	        if( mPulse < 31 || mPulse > maxHR){
	            String warn = String.format(getString(R.string.hr_reminder_must_be_between_31_to_n_bpm), maxHR);
	            mPageScrollView.scrollTo(0, 0);
	            
	            AlertDialog.Builder alert = new AlertDialog.Builder(this);
	            alert.setMessage(warn);
	            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            });
	            alert.show();
	        }else{
	        	// The sensor type from settings is pushed before start, so the session uses the
	        	// current choice.
	        	ADSpinningBikeController.getInstance().setHeartRateSensorType(ADSettings.getInstance().getHeartRateSensorType());
	            // start returns nothing here. The activity moves on only when the controller later
	            // reports ADSpinningBikeStatus.Start through onSpinningBikeStatusChanged.
	            ADSpinningBikeController.getInstance().start(mMinute, mPulse, ADSettings.getInstance().getDistanceUnit(),ADSettings.getInstance().getGearRatio());
        	}
    	}
    }
    
    @Override
    public void onSpinningBikeConnectionStatusChanged(int status) {
        // Reads the controller's current status rather than the status argument, and reacts only
        // to Error.
        if( ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == ADSpinningBikeConnectionStatus.Error){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.bluetooth_disconnected));
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(ADHeartRateSettingActivity.this, ADMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alert.show();
        }
    }

    @Override
    public void onSpinningBikeStatusChanged(int status) {
        // Only Start is handled. It opens ADTrainingMainActivity and finishes this screen so back
        // does not return to the keypad.
        if( status == ADSpinningBikeStatus.Start){
            Intent intent = new Intent(this, ADTrainingMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This screen ignores sport data, pulse-threshold, logo and heart-rate-mode callbacks, whose
     * bodies are empty.
     */
    @Override
    public void onSpinningBikeDidReceiveSportData(ADSportData sportData) {
    }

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
    public void onSpinningBikeDidReceiveLogo(int resourceId) {
    }
    
    /**
     * Active only while the service state is 2 or 5 and com-wire is reported. The "state" extra of
     * 1 starts com-wire communication; any other value, including the default 0, stops it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if(ADSpinningBikeController.getInstance().getServiceState() == 2 || ADSpinningBikeController.getInstance().getServiceState() == 5 ){
                    if( ADSpinningBikeController.getInstance().isComWire() == true ){
                    		int state = intent.getIntExtra("state", 0);
                    		if( state == 1 ){
                    			ADSpinningBikeController.getInstance().startComwireComm();
                    		}else{
                    			// headphone is unplugged
                    			ADSpinningBikeController.getInstance().stopComwireComm();
                    		}
                    }
                }
            } 
        }
    };

	@Override
	public void onSpinningBikeHeartRateModeEnableChange(
			boolean nativeHeartRateModeEnable) {
	}
}
