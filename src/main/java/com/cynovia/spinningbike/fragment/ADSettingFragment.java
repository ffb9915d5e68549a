/*
 * Settings tab that edits the distance unit and the heart-rate sensor type, shows the gear ratio,
 * and links to the profile, gear-ratio and machine-type screens and a motion-planning page. Values
 * live in the ADSettings singleton. onResume copies them into the widgets, and each toggle
 * listener writes its change back and saves. The unit toggle also writes the "mpUnit" preference
 * that both motion-planning URLs read. Opening motion planning requires an OPENED ADSession.
 */
package com.cynovia.spinningbike.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cynovia.spinningbike.ADGearRatioSettingActivity;
import com.cynovia.spinningbike.ADMachineTypeSettingActivity;
import com.cynovia.spinningbike.ADMainActivity;
import com.cynovia.spinningbike.ADProfileActivity;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.MotionPlanningActivity;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;

import java.util.Locale;

public class ADSettingFragment extends Fragment {
    private Context mContext = null;

    private ToggleButton mToggleButtonUnit = null;
    private Button mButtonGearRatio = null;

	private String url ;
	private Button buttonMotionPlanning = null;
    
    private ToggleButton mToggleButtonHeartRateSetting = null;
    
    private TextView mToggleButtonMetric = null;
    private TextView mToggleButtonImperial = null;
    /**
     * Copies ADSettings into the widgets. setChecked fires a toggle's listener whenever the state
     * actually changes, so this refresh can itself save settings and push the sensor type to the
     * controller.
     */
    private void setDisplayValue() {
    	mToggleButtonUnit.setChecked(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml);
        showUnit(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml);
        
        mToggleButtonHeartRateSetting.setChecked(ADSettings.getInstance().getHeartRateSensorType() == 1);
        
        // Formats with the default locale to one decimal place. For example, 2.46 becomes "2.5",
        // or "2,5" in locales that use a decimal comma, and a trailing space is appended.
        String v = String.format(java.util.Locale.getDefault(), "%.01f", ADSettings.getInstance().getGearRatio());
        mButtonGearRatio.setText(v + " ");
    }

    /**
     * Only ever reveals one label and never hides the other. It relies on both labels having been
     * set INVISIBLE in onCreateView.
     */
    private void showUnit(boolean is_imperial_on) {
    	if(is_imperial_on){
    		mToggleButtonImperial.setVisibility(View.VISIBLE);
		}else{
			mToggleButtonMetric.setVisibility(View.VISIBLE);
		}	
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot true makes inflate return container, so the later findViewById calls search
        // the container.
        View view = inflater.inflate(R.layout.fragment_setting, container, true);
        mContext = view.getContext();

        buttonMotionPlanning = (Button) view.findViewById(R.id.buttonMotionPlanning);
        mToggleButtonMetric = (TextView)view.findViewById(R.id.toggleButtonUnitMetric);
        mToggleButtonImperial = (TextView)view.findViewById(R.id.toggleButtonUnitImperial);
    	
    	
    	// Both unit labels start hidden; showUnit or the unit listener then reveals the one
    	// matching the current setting.
    	mToggleButtonMetric.setVisibility(View.INVISIBLE);
    	mToggleButtonImperial.setVisibility(View.INVISIBLE);
    	
    	
        Button buttonProfile = (Button) view.findViewById(R.id.buttonProfile);
        buttonProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ADProfileActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
        
        mToggleButtonUnit = (ToggleButton) view.findViewById(R.id.toggleButtonUnit);
        mToggleButtonUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means miles (Ml) and unchecked means kilometres (Km). The toggle is read
				// directly, which gives the same value as isChecked.
				ADSettings.getInstance().setDistanceUnit(mToggleButtonUnit.isChecked() ? ADDistanceUnit.Ml : ADDistanceUnit.Km);
				
				if ( mToggleButtonUnit.isChecked() )
				{
					// Miles store "1" and kilometres store a single space. commit writes
					// synchronously, so the next motion-planning URL sees the new value.
					SharedPreferences settings = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			        settings.edit().putString("mpUnit", "1").commit();
				}
				else
				{
					SharedPreferences settings = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
			        settings.edit().putString("mpUnit", " ").commit();
				}
				// Unlike showUnit, this branch also hides the other label, so exactly one unit
				// label is visible after a toggle.
				if(mToggleButtonUnit.isChecked()){
					mToggleButtonImperial.setVisibility(View.VISIBLE);
					mToggleButtonMetric.setVisibility(View.INVISIBLE);
				}else{
					mToggleButtonImperial.setVisibility(View.INVISIBLE);
					mToggleButtonMetric.setVisibility(View.VISIBLE);
				}
				

				
				// Persists the unit after the preference write, so both stores agree.
				ADSettings.getInstance().save(mContext);
			}
		});
        
        mButtonGearRatio = (Button) view.findViewById(R.id.buttonGearRatio);
        mButtonGearRatio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ADGearRatioSettingActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
        
        view.findViewById(R.id.buttonMachineType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ADMachineTypeSettingActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
        
        
        mToggleButtonHeartRateSetting = (ToggleButton) view.findViewById(R.id.toggleButtonHeartSetting);
        mToggleButtonHeartRateSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sensor type 1 when checked, 0 otherwise; it is saved in ADSettings and also
				// pushed to the ADSpinningBikeController singleton.
				ADSettings.getInstance().setHeartRateSensorType(mToggleButtonHeartRateSetting.isChecked() ? 1 : 0);
				ADSettings.getInstance().save(mContext);
				ADSpinningBikeController.getInstance().setHeartRateSensorType(mToggleButtonHeartRateSetting.isChecked() == false ? 0 : 1);

				if ( mToggleButtonHeartRateSetting.isChecked() )
				{
					// Turning the sensor on reminds the user to plug in the audio-jack dongle;
					// turning it off shows nothing.
					Toast.makeText(mContext, "Please plug in audio jack HR dongle.", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        buttonMotionPlanning.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an opened session only the placc toast appears and no page opens.
				if (ADSession.sharedSession(getActivity()).getSessionState() != ADSessionState.OPENED) {
		    		Toast.makeText(getActivity(), R.string.placc, Toast.LENGTH_SHORT).show();
		        	return;
		    	}
				
				TelephonyManager mTelManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		        String smpIMEI = mTelManager.getDeviceId();
		        String mpPhoneType = android.os.Build.MODEL;
		        
		        
    			Intent intent = new Intent(mContext, MotionPlanningActivity.class);
    			
    			// Same locale rule as the information tab: zh-TW sends Lang=zh, other zh countries
    			// send Lang=cn, and other languages send their own code. This button uses the
    			// mp.asp page rather than mpt.asp.
    			if ( Locale.getDefault().getLanguage().equals("zh") )
    			{
    				Log.e("url",  "語言"+Locale.getDefault().getLanguage());
    				if ( Locale.getDefault().getCountry().equals("TW") )
    				{
    					Log.e("url",  "地區"+Locale.getDefault().getCountry());
    					
    					// A single space when the unit was never set; "1" after miles was chosen.
    					String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    					
    					url = "https://app.fitness-portal.example/mobile/mp.asp?os=Android"
    							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
    							+ "&mpDeviceID=" + ADMainActivity.regid
    							 + "&iApp=5&Lang=zh&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				}
    				else
    				{
    					Log.e("url",  "其他"+Locale.getDefault().getCountry());

    					String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    					
    					url = "https://app.fitness-portal.example/mobile/mp.asp?os=Android"
    							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
    							+ "&mpDeviceID=" + ADMainActivity.regid
    							 + "&iApp=5&Lang=cn&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				}
    			}
    			else
    			{
    				Log.e("url",  "其他地區"+Locale.getDefault().getCountry());
    				String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    				
    				url = "https://app.fitness-portal.example/mobile/mp.asp?os=Android"
							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
							+ "&mpDeviceID=" + ADMainActivity.regid
							 + "&iApp=5&Lang=" + Locale.getDefault().getLanguage() + "&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				  
    			}
    			// Passes the URL with the wmanager title to MotionPlanningActivity without
    			// finishing the host.
    			intent.putExtra("url", url);
    			intent.putExtra("title", getString(R.string.wmanager));
    			startActivity(intent);	
			}
		});

        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the widgets from ADSettings on every resume, so values set elsewhere show up
        // again; it can also fire the toggle listeners, as described at setDisplayValue.
        setDisplayValue();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
	
}
