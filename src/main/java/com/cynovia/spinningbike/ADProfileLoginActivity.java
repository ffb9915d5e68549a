/*
 * Handles three sign-in paths: email and password through ADSession.trySilenceLogin, Facebook
 * (session opening, then a /me request whose user id and access token go to tryFacebookLogin), and
 * Google (connecting the PlusClient, then fetching an OAuth token with GoogleAuthUtil for
 * tryGoogleLogin). All three share mLoginResponseCallback. When the reply's success is true, that
 * callback syncs ADSettings and then navigates to ADProfileActivity, and every other result only
 * closes the shared progress HUD. onActivityResult feeds Google resolution results,
 * recoverable-auth results and Facebook results back into their flows. The screen also sends
 * password-reset requests, opens account creation, and runs the same headset-plug receiver as the
 * sign-up screen.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ResetPassword;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.views.ProgressHUD;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileLoginActivity extends Activity implements
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener {
	
	/**
	 * These two codes must stay different so onActivityResult can tell a connection resolution
	 * from an auth-consent result.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int REQUEST_CODE_RECOVERABLE_ERR = 8999;
	
	private Activity mContext = null;
	private ProgressHUD mProgressHUD = null;
	
	private PlusClient mPlusClient;
	/**
	 * Holds the latest failed Google connection result. It is cleared when a resolution returns
	 * RESULT_OK.
	 */
	private ConnectionResult mConnectionResult;
	
	/**
	 * Starts wired communication when a headset is plugged in (state 1) and stops it otherwise,
	 * but only in service state 2 or 5 with a wired link.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
		public void onReceive (Context context, Intent intent) {
	
	        String action = intent.getAction();
	
	        if (Intent.ACTION_HEADSET_PLUG.equals(action)){
	        	if( (ADSpinningBikeController.getInstance().getServiceState()==2 || ADSpinningBikeController.getInstance().getServiceState()==5)
	        			&& ADSpinningBikeController.getInstance().isComWire()){
					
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
	    setContentView(R.layout.activity_adprofile_login);
	
	    mContext = this;
	    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	    // This activity serves as both the connection callback and the failure listener. The
	    // scopes set here match the ones in the token scope string in tryGetToken.
	    mPlusClient = new PlusClient.Builder(this, this, this)
	    	.setScopes("https://www.googleapis.com/auth/userinfo.profile", "https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/userinfo.email").build();
	    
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning false means no options menu is shown for this screen.
	    return false;
	}
	
	public void buttonMyProfilePressed(View v){
    	this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {		
	    // The navigation is posted instead of run inline, so it happens after the current callback
	    // returns. A successful login also reaches this method through the settings-sync callback.
	    new Handler().post(new Runnable() {
	        public void run() {
	            Intent intent = new Intent(ADProfileLoginActivity.this, ADProfileActivity.class);
			    startActivity(intent);
			    finish();
	        }
	    });
	}

	public void buttonCreateAccountPressed(View v){
		// Finishing here means that going back from sign-up relies on that screen reopening the
		// login activity.
		Intent intent = new Intent(this, ADProfileCreateAccountActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void forgotPasswordBtnPressed(View v){
		final EditText mail_address_edittext = new EditText(this);
		
		new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.reset_password))
	    .setMessage(getString(R.string.enter_your_mail_address))
	    .setView(mail_address_edittext)
	    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	            String mail_address = mail_address_edittext.getText().toString();
	            
	            // The HUD opens only after OK is tapped. It is closed only inside the reset
	            // callback, so it stays up if that callback never runs.
	            mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
	            
	            ResetPassword.request(mail_address, new ADSession.ResponseCallback() {
		    		
		    		@Override
		    		public void call(ADSession session, JSONObject response) {
		    			mProgressHUD.dismiss();
		    			// The response is not inspected, so this toast appears every time the
		    			// callback is called.
		    			Toast.makeText(ADProfileLoginActivity.this.mContext, getString(R.string.reset_link_has_been_sent), Toast.LENGTH_LONG).show();
		    		}
		    	});
	        }
	    })
	    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    })
	    .show();
	}
	
	public void buttonLoginPressed(View v){
		EditText acc = (EditText) findViewById(R.id.editTextAccount);
		EditText psw = (EditText) findViewById(R.id.editTextPassword);
		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		
		// The shared HUD is shown before the request starts, and mLoginResponseCallback is what
		// closes it again.
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		
		ADSession session = ADSession.sharedSession(getApplicationContext());
		session.trySilenceLogin(acc_str, psw_str, mLoginResponseCallback);
		
		// The typed email and password are saved in private preferences under "acc_str" and
		// "psw_str" as soon as the request starts, whatever its result. Each value is written in
		// its own committed edit.
		String prefName = "GiantIB";
		SharedPreferences settings = getSharedPreferences(prefName, MODE_PRIVATE);
		settings.edit().putString("acc_str", acc_str).commit();
		settings.edit().putString("psw_str", psw_str).commit();
	}
	
	/**
	 * Shared by the email, Facebook and Google paths, so any change here affects all three.
	 */
	private ADSession.ResponseCallback mLoginResponseCallback = new ADSession.ResponseCallback() {
        @Override
		public void call(ADSession session, JSONObject response) {
        	try {
				// getBoolean throws JSONException when "success" is missing, and that path only
				// closes the HUD.
				boolean b_success = response.getBoolean("success");
				response.optString("message");
				
				if( b_success ) {
				    // The HUD stays up during the settings sync, and it closes and the screen
				    // navigates only when the sync reports it has finished.
				    ADSettings.getInstance().sync(mContext, new ADSettings.ADSettingsSyncCallback() {
			    	
			            @Override
			    	    public void callOnFinish(ADSettings settings) {
			                dismissProgressHUD();
			    	    
			    	        onBackPressed();
			            }
			        });
				}else{
					
					dismissProgressHUD();
				}
			} catch (JSONException e) {
				dismissProgressHUD();
			} catch (Exception ex ) {		
				dismissProgressHUD();
	    	    
	    	    Toast.makeText(mContext, "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
			}
        }
	};
	
	public void buttonFacebookLoginPressed(View v){
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		
		// With allowLoginUI set to true, the Facebook login UI can be shown. The callback can run
		// several times as the session changes state, and it asks for "email" and "user_birthday"
		// read permissions.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// An error or a closed session closes the HUD. A session that is still opening
				// matches neither this check nor the next one, so the HUD stays up.
				if (exception != null || session.isClosed()) {
					dismissProgressHUD();
				}
				// yes, we logged in!
				if (session.isOpened()) {
					// make request to the /me API
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
		
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								// The Graph user's "id" and the session's access token are what
								// the Facebook login request is sent with.
								String uid = (String) user.asMap().get("id");
								
								String token = session.getAccessToken();
								ADSession adSession = ADSession.sharedSession(getApplicationContext());
								adSession.tryFacebookLogin(uid, token, mLoginResponseCallback);
								
							}else{
								// No user came back from /me, so the flow ends here and only the
								// HUD is closed.
								dismissProgressHUD();
							}
						}
					});
				}
			}
		}, Arrays.asList("email", "user_birthday"));
	}
	
	public void buttonGoogleLoginPressed(View v){
		// connect() leads to either onConnected, which fetches the token, or onConnectionFailed,
		// which may start a resolution.
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		
		mPlusClient.connect();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// After a successful resolution, the old result is dropped and the client connects again.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
		
		// The user granted consent, so the token fetch that threw UserRecoverableAuthException is
		// run again.
		if (requestCode == REQUEST_CODE_RECOVERABLE_ERR && resultCode == RESULT_OK) {
			tryGetToken();
		}
		
		// Every result is passed to the active Facebook session, whatever its request code, so a
		// pending Facebook login can complete.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	public void tryGetToken(){
		final String account = mPlusClient.getAccountName();
		
		// GoogleAuthUtil.getToken blocks, so the call runs on an AsyncTask worker thread, and the
		// result is handled in onPostExecute on the main thread.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>( ) {
			String mToken = null;
			
			@Override
		    protected Void doInBackground(Void... params) {
				
				try {
					mToken = GoogleAuthUtil.getToken(
							ADProfileLoginActivity.this.mContext,
		                    account,
		                    "oauth2:" + "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
		            
		        } catch (UserRecoverableAuthException userAuthEx) {
		            // This starts the consent screen with REQUEST_CODE_RECOVERABLE_ERR, but mToken
		            // stays null, so onPostExecute closes the HUD right away. An approved consent
		            // then retries the fetch with no HUD showing.
		            ADProfileLoginActivity.this.mContext.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVERABLE_ERR);
		            
		        } catch (Exception e){
		        	
		        }
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params) {
				// When a token is present, the default account is cleared and the client
				// disconnected before the server login, so the next Google connect does not reuse
				// this account on its own.
				if(mToken != null && mToken.length()>0){
					ADProfileLoginActivity.this.mPlusClient.clearDefaultAccount();
					ADProfileLoginActivity.this.mPlusClient.disconnect();
					
					ADSession iconsole = ADSession.sharedSession(getApplicationContext());
					iconsole.tryGoogleLogin(mToken, mLoginResponseCallback);
				}else{
					dismissProgressHUD();
				}
			}
		};
		task.execute();
	}
	
	private void dismissProgressHUD(){
		// The dismissal is posted to the calling thread's looper. The isShowing check skips a HUD
		// that is already gone, and the null reset makes repeated calls do nothing.
		new Handler().post(new Runnable() {
		    public void run() {
		    	if (mProgressHUD != null) {
		    		if( mProgressHUD.isShowing() ) {
		    			mProgressHUD.dismiss();
		    		}
		 		    mProgressHUD = null;
				}
		    }
		});
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		tryGetToken();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution, nothing more can be done, so only the HUD is closed.
		if (result.hasResolution()) {
		    try {
		      result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
		      
		    } catch (IntentSender.SendIntentException e) {
		      // If the resolution intent cannot be sent, the code simply tries to connect again.
		      mPlusClient.connect();
		    }
		}else{
			dismissProgressHUD();
		}
		mConnectionResult = result;
	}

}
