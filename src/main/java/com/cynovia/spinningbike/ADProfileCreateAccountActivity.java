/*
 * Runs the sign-up screen. It reads an email, a password and a password confirmation from the
 * layout and rejects the form if any field is empty or the two passwords differ. Otherwise it
 * sends the email and password through ADRegister and keeps a progress HUD up until the JSON reply
 * or a failure arrives. A reply whose "success" is true leads to a dialog that opens the login
 * screen. A false reply reports the email as already used, and a failed request shows a toast.
 * While the activity lives, a headset-plug receiver starts or stops wired communication, but only
 * if the controller reports a wired link at creation time.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.spinningbike.adapi.ADRegister;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.views.ProgressHUD;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileCreateAccountActivity extends Activity {
	
	Activity mContext = null;
	ProgressHUD mProgressHUD = null;
	
	/**
	 * Acts only when the controller's service state is 2 or 5 and it uses the wired link.
	 * Otherwise the plug event is ignored.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive (Context context, Intent intent) {

            String action = intent.getAction();
 
	        if (Intent.ACTION_HEADSET_PLUG.equals(action)){
	        	if( (ADSpinningBikeController.getInstance().getServiceState()==2 || ADSpinningBikeController.getInstance().getServiceState()==5)
	        			&& ADSpinningBikeController.getInstance().isComWire()){
					
					// A missing "state" extra reads as 0, so it stops wired communication just as
					// an unplug does.
					int state = intent.getIntExtra("state", 0);
					
					if (state == 1) {
						ADSpinningBikeController.getInstance().startComwireComm();
					}else{
						ADSpinningBikeController.getInstance().stopComwireComm();
					}
	        	}
	        }           
        }
    };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adprofile_create_account);
		
		mContext = this;
		
		// Keeps the display awake for as long as this window is shown.
		mContext.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// onDestroy tests the same isComWire flag before unregistering. If the flag changed in
		// between, unregisterReceiver would throw IllegalArgumentException for a receiver that was
		// never registered.
		if(ADSpinningBikeController.getInstance().isComWire()){
			IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(mReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy(){
		if(ADSpinningBikeController.getInstance().isComWire()){
			unregisterReceiver(mReceiver);
		}
		
		super.onDestroy();

	    System.gc();
	}
	
	public static final boolean isValidEmail(CharSequence target) {
	    if (target == null)
	        return false;
	    else 
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public void signUpBtnPressed(View v){
		EditText acc = (EditText) findViewById(R.id.editTextAccount);
		EditText psw = (EditText) findViewById(R.id.editTextPassword);
		EditText psw2 = (EditText) findViewById(R.id.editTextConfirmPassword);
		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		String psw2_str = psw2.getEditableText().toString();
		
		// Text made only of spaces counts as filled in. An empty field stops here, before any HUD
		// or request.
		if(acc_str == null || acc_str.length()==0 || psw_str==null || psw_str.length()==0 || psw2_str==null || psw2_str.length()==0){
			AlertDialog.Builder alert = new AlertDialog.Builder(ADProfileCreateAccountActivity.this);
        	
        	alert.setTitle(getString(R.string.error));
        	alert.setMessage(getString(R.string.account_and_password_should_not_be_empty));
        	
        	// The listener is empty because tapping the neutral button already closes the dialog.
        	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                }
        	};

        	alert.setNeutralButton(getString(R.string.ok), OkClick);
        	alert.show();
		}else{
			// The comparison is exact, so "Abc" and "abc " count as different passwords.
			if( !psw_str.equals(psw2_str) ) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ADProfileCreateAccountActivity.this);
            	
            	alert.setTitle(getString(R.string.error));
            	alert.setMessage(getString(R.string.passwords_are_not_match));
            	
            	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }
            	};

            	alert.setNeutralButton(getString(R.string.ok), OkClick);
            	alert.show();
            }else {
            	// The HUD is closed by whichever comes first: onSuccess, onFailure or onPause. The
            	// null check and reset in each of them keep it from being dismissed twice.
            	mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
            	
                JSONObject profile = new JSONObject();
                // The JSONException is ignored, so the request goes out with whichever fields were
                // already put.
                try {
                	profile.put("email", acc_str);
                	profile.put("pswd", psw_str);
                } catch (JSONException e1) {
    				
    			}
                
                ADRegister reg = new ADRegister();
    	        reg.apply(profile, null, new JsonHttpResponseHandler() {
    				
    				@Override
    				public void onSuccess(JSONObject response) {
    					if (mProgressHUD != null) {
    						mProgressHUD.dismiss();
    	    			    mProgressHUD = null;
    					}
    					
    					try {
    						// If "success" is missing or not a boolean, getBoolean throws. The
    						// empty catch below then swallows it, so the user sees the HUD close
    						// with no dialog.
    						boolean b_success = response.getBoolean("success");
    						if (b_success) {
        						
        						// Tapping OK in this dialog opens the login screen and finishes
        						// this activity, so the sign-up form does not stay on the back
        						// stack.
        						AlertDialog.Builder alert = new AlertDialog.Builder(ADProfileCreateAccountActivity.this.mContext);
        			        	
        			        	alert.setTitle(getString(R.string.info));
        			        	alert.setMessage(getString(R.string.success_to_sign_up));
        			        	
        			        	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
        			                public void onClick(DialogInterface dialog, int which) {
        			                	// back to the login screen
        			                	Intent intent = new Intent(ADProfileCreateAccountActivity.this, ADProfileLoginActivity.class);
        								startActivity(intent);
        			                	finish(); 

        			                }
        			        	};

        			        	alert.setNeutralButton(ADProfileCreateAccountActivity.this.mContext.getString(R.string.ok), OkClick);
        			        	alert.show();
        					}else {
        						// Every false "success" is reported as an email already in use,
        						// whatever the server's reason.
        						AlertDialog.Builder alert = new AlertDialog.Builder(ADProfileCreateAccountActivity.this.mContext);
        			        	
        			        	alert.setTitle(getString(R.string.error));
        			        	alert.setMessage(getString(R.string.this_email_has_been_used));
        			        	
        			        	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
        			                public void onClick(DialogInterface dialog, int which) {
        			                	
        			                }
        			        	};

        			        	alert.setNeutralButton(getString(R.string.try_another_mail), OkClick);
        			        	alert.show();
        					}
    					} catch (JSONException e) {
    						
    					}
    					
    					
    				}
    				
    				@Override
    				public void onFailure(Throwable e, JSONObject errorResponse) {
    					// Network or server errors end here. The toast is the only feedback, and
    					// the form stays filled for another try.
    					if (mProgressHUD != null) {
    						mProgressHUD.dismiss();
    	    			    mProgressHUD = null;
    					}
    					Toast.makeText(ADProfileCreateAccountActivity.this.mContext, getString(R.string.fail_to_contact_server), Toast.LENGTH_LONG).show();
    				}
    				
     	        });
            }
		}
	}
	
	@Override
	public void onPause() {
		// Closing the HUD on pause keeps it from outliving the visible activity. Setting it to
		// null makes a reply that arrives later skip the dismissal.
		if(mProgressHUD!=null){
	        mProgressHUD.dismiss();
	        mProgressHUD = null;
	    }
	    super.onPause();
	}
	
	@Override
	public void onBackPressed() {
	    // Back does not return to whatever screen came before. It always opens the login screen
	    // and closes this one.
	    Intent intent = new Intent(this, ADProfileLoginActivity.class);
	    startActivity(intent);
	    finish();
	}

}
