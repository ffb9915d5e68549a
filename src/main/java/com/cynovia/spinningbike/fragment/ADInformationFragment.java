/*
 * Information tab with three buttons. One opens workout history and finishes the host. One builds
 * a query-string URL and opens it in MotionPlanningActivity. One opens ADCPage03. The last two
 * first require the shared ADSession to be OPENED and otherwise only show a toast. The URL carries
 * the device id, model, the static registration id from ADMainActivity, a language code taken from
 * the default locale, the encoded account and the unit flag that ADSettingFragment stores under
 * "mpUnit".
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
import android.widget.Toast;

import com.cynovia.spinningbike.ADMainActivity;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.ADWorkoutHistoryActivity;
import com.cynovia.spinningbike.MotionPlanningActivity;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ADCPage03;

public class ADInformationFragment extends Fragment {
	private Context mContext = null;
	
	Button buttonndb1;
	Button buttonndb2;
	
	String url ;
	
	  /**
	   * Handles a login reply: when "success" is true it syncs ADSettings through the activity
	   * with an empty finish callback. A missing key or any other exception ends the call without
	   * syncing.
	   */
	  private ADSession.ResponseCallback mLoginResponseCallback = new ADSession.ResponseCallback() {
			@Override
			public void call(ADSession session, JSONObject response) {
				try {
					
					boolean b_success = response.getBoolean("success");
					// The value is discarded, but a reply without "message" throws here, before
					// the sync is reached.
					response.getString("message");
					
					if (b_success) {
						ADSettings.getInstance().sync(getActivity(), new ADSettings.ADSettingsSyncCallback() {
							@Override
							public void callOnFinish(ADSettings settings) {
								
							}
						});
					}
					
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}
		};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate adds the layout to container and returns container
        // itself, so the lookups below search the container.
        View view = inflater.inflate(R.layout.fragment_information, container, true);
        
        mContext = view.getContext();
                
        Button buttonIconsole = (Button) view.findViewById(R.id.buttonIconsole);
		
		buttonndb1 = (Button) view.findViewById(R.id.buttonndb1);
		buttonndb2 = (Button) view.findViewById(R.id.buttonndb2);
		
		SharedPreferences settings = getActivity().getSharedPreferences("GiantIB", Context.MODE_PRIVATE);
        String acc_str = settings.getString("acc_str", "");
        
        buttonIconsole.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ADWorkoutHistoryActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		buttonndb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Motion planning needs an opened session; otherwise the placc toast is shown and
				// nothing is launched.
				if (ADSession.sharedSession(getActivity()).getSessionState() != ADSessionState.OPENED) {
		    		Toast.makeText(getActivity(), R.string.placc, Toast.LENGTH_SHORT).show();
		        	return;
		    	}
			
		        // Device id and model are appended as they are; only the account goes through
		        // Uri.encode.
		        TelephonyManager mTelManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		        String smpIMEI = mTelManager.getDeviceId();
		        String mpPhoneType = android.os.Build.MODEL;
		        
		        
    			Intent intent = new Intent(getActivity(), MotionPlanningActivity.class);
    			
    			// The Lang value comes from the default locale. zh-TW gives Lang=zh, and zh with
    			// any other country (for example CN) gives Lang=cn. Every other language passes
    			// its code, so en gives Lang=en.
    			if ( Locale.getDefault().getLanguage().equals("zh") )
    			{
    				Log.e("url",  "語言"+Locale.getDefault().getLanguage());
    				if ( Locale.getDefault().getCountry().equals("TW") )
    				{
    					Log.e("url",  "地區"+Locale.getDefault().getCountry());
    					
    					// Defaults to a single space when never set; ADSettingFragment stores "1"
    					// for miles and " " for kilometres.
    					String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    					
    					url = "https://app.fitness-portal.example/mobile/mpt.asp?os=Android"
    							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
    							+ "&mpDeviceID=" + ADMainActivity.regid
    							 + "&iApp=5&Lang=zh&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				}
    				else
    				{
    					Log.e("url",  "地區"+Locale.getDefault().getCountry());

    					String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    					
    					url = "https://app.fitness-portal.example/mobile/mpt.asp?os=Android"
    							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
    							+ "&mpDeviceID=" + ADMainActivity.regid
    							 + "&iApp=5&Lang=cn&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				}
    			}
    			else
    			{
    				Log.e("url",  "其他地區"+Locale.getDefault().getCountry());
    				String mpUnit = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
    				
    				url = "https://app.fitness-portal.example/mobile/mpt.asp?os=Android"
							+ "&mpIMEI=" + smpIMEI + "&mpPhoneType=" + mpPhoneType
							+ "&mpDeviceID=" + ADMainActivity.regid
							 + "&iApp=5&Lang=" + Locale.getDefault().getLanguage() + "&Email=" + android.net.Uri.encode(ADSettings.getInstance().getAccount()) + "&mpMID=5&mpUnit="+mpUnit;
    				  
    			}
    			// The URL and the wmmt title string travel to MotionPlanningActivity as extras;
    			// the host activity is not finished here.
    			intent.putExtra("url", url);
    			intent.putExtra("title", getString(R.string.wmmt));
    			startActivity(intent);
			}
		});
	
		buttonndb2.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Same session check as the motion-planning button.
				if (ADSession.sharedSession(getActivity()).getSessionState() != ADSessionState.OPENED) {
		    		Toast.makeText(getActivity(), R.string.placc, Toast.LENGTH_SHORT).show();
		        	return;
		    	}
				

		    	Intent intent = new Intent(getActivity(), ADCPage03.class);
				startActivity(intent);
			}
		});
    return view;	
	}

	
}
