/*
 * Baidu-map variant of the route entry screen, using the same layout and the same connection and
 * login gating. The favorites and MMF buttons are hidden and the title text is replaced, so plan
 * route, which opens ADGymCenterBaiduMapActivity, is the only route action. The back handling and
 * the com-wire headset receiver follow the same order: register in onCreate and unregister in
 * onDestroy, both only when isComWire is true.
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
import android.view.View;
import android.widget.TextView;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.baidu.ADGymCenterBaiduMapActivity;
import com.mapmyfitness.mmdk.Mmdk;

public class ADGymiRouteBaiduActivity extends Activity{

    /**
     * Looked up in onCreate; favorites and MMF stay in the layout but are hidden below.
     */
    private View mButtonBack = null;
    private View mButtonPlanRoute = null;
    private View mButtonFavorites = null;
    private View mButtonMMF = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_adgym_iroute);
        mButtonBack = findViewById(R.id.button_back);
        mButtonPlanRoute = findViewById(R.id.button_plan_route);
        mButtonFavorites = findViewById(R.id.button_favorite);
        mButtonMMF = findViewById(R.id.button_mmf);
        TextView textViewiRoute = (TextView)findViewById(R.id.textView_iRoute);
        TextView textViewInfo = (TextView)findViewById(R.id.textView_info);
      
        // INVISIBLE keeps the space the hidden buttons take, so the rest of the layout keeps its
        // positions; their enabled state is still set below even though they cannot be seen.
        mButtonFavorites.setVisibility(View.INVISIBLE);
        mButtonMMF.setVisibility(View.INVISIBLE);
        // The shared layout's title is overwritten so this screen reads as the Baidu variant.
        textViewiRoute.setText(getString(R.string.baidu_title));
        
        // MMF is disabled before any check, so it stays disabled unless every gate below passes.
        mButtonMMF.setEnabled(false);
        // Any connection status other than Open locks the buttons and shows a dialog that can only
        // lead back to the main screen.
        if( ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() != ADSpinningBikeConnectionStatus.Open){
        	mButtonPlanRoute.setEnabled(false);
        	mButtonFavorites.setEnabled(false);
            mButtonMMF.setEnabled(false);
            showMsgDialog();
        }else{
        	// Connected but not logged in: only plan route is locked, and the dialog offers the
        	// profile screen where the user can log in.
        	if(ADSession.sharedSession(getApplicationContext()).getSessionState()!= ADSessionState.OPENED){
        		mButtonPlanRoute.setEnabled(false);
        		
        		 // Cancelable by default, so dismissing it without OK leaves the user here with
        		 // plan route disabled.
        		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
                 alert.setMessage(getString(R.string.please_log_in_to_active_iroute));
                 alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                         Intent intent = new Intent(ADGymiRouteBaiduActivity.this, ADProfileActivity.class);
                         startActivity(intent);
                         finish();
                     }
                 });
                 alert.show();
        	}else{
         		mButtonPlanRoute.setEnabled(true);
        		mButtonFavorites.setEnabled(true);
        		if(Mmdk.isUserLoggedIn()){
        			mButtonMMF.setEnabled(true);
        		}
        	}
        }
        // Back goes through onBackPressed so both exits reach the same main-screen tab.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADGymiRouteBaiduActivity.this.onBackPressed();
            }
        });

        mButtonPlanRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The route state is reset before the mode is set, since the launching Intent
            	// carries no extras.
            	ADApplication.clearRouteModeStatus();
            	// Same mode as the standard route screen, but the target is the Baidu map
            	// activity.
            	ADApplication.TrainingMode = ADApplication.TrainingModeRoute;
                Intent intent = new Intent(ADGymiRouteBaiduActivity.this, ADGymCenterBaiduMapActivity.class);
                startActivity(intent);
                // Finishing this screen means backing out of the Baidu map cannot return here.
                finish();
            }
        });
        
        
        // Registration depends on isComWire; onDestroy repeats the check because
        // unregisterReceiver throws for a receiver that was never registered.
        if(ADSpinningBikeController.getInstance().isComWire()){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mReceiver,filter);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Same condition as the registration in onCreate.
        if(ADSpinningBikeController.getInstance().isComWire() == true){
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
        // A hint to the VM only; nothing here depends on it running.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ADMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex",1);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }
    
    /**
     * Not cancelable, so the user can only confirm, which opens ADMainActivity and finishes this
     * screen.
     */
    private void showMsgDialog(){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.warning));
        alertDialog.setMessage(getString(R.string.please_connect_a_device));
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ADGymiRouteBaiduActivity.this, ADMainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        alertDialog.setNeutralButton(getString(R.string.ok), OkClick);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    
    /**
     * Ignored unless the service state is 2 or 5 and com-wire is still reported. The "state" extra
     * of ACTION_HEADSET_PLUG equal to 1 starts com-wire communication; 0 or a missing value stops
     * it.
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
}
