/*
 * Gates entry to route training. On creation it checks the bike connection through the controller
 * singleton, then the login session, and enables the route buttons only when both pass; otherwise
 * a dialog sends the user to the main or profile screen. Each route button resets the route state
 * in ADApplication, sets the static TrainingMode, opens ADGymCenterMapActivity and finishes this
 * screen. When the controller reports a com-wire link, a headset-plug receiver is registered in
 * onCreate and unregistered in onDestroy, with isComWire deciding both.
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
import com.mapmyfitness.mmdk.Mmdk;

public class ADGymiRouteActivity extends Activity{

    /**
     * Looked up in onCreate and typed as plain View, since only the enabled state and click
     * listeners are used.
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
        TextView textViewIRoute = (TextView)findViewById(R.id.textView_iRoute);
        TextView textViewInfo = (TextView)findViewById(R.id.textView_info);
        
        // MMF starts disabled on every path. It is enabled only when the connection is Open, the
        // session is OPENED and Mmdk reports a logged-in user.
        mButtonMMF.setEnabled(false);
        // The connection is checked first, so when it is not Open the session state is never read.
        if( ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() != ADSpinningBikeConnectionStatus.Open){
        	mButtonPlanRoute.setEnabled(false);
        	mButtonFavorites.setEnabled(false);
            mButtonMMF.setEnabled(false);
            showMsgDialog();
        }else{
        	// When connected but not logged in, only plan route is disabled; favorites keeps
        	// whatever enabled state the layout gives it.
        	if(ADSession.sharedSession(getApplicationContext()).getSessionState()!= ADSessionState.OPENED){
        		mButtonPlanRoute.setEnabled(false);
        		
        		 // This dialog does not call setCancelable(false), so back or an outside touch can
        		 // dismiss it and leave the user on this screen with plan route disabled.
        		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
                 alert.setMessage(getString(R.string.please_log_in_to_active_iroute));
                 alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
                         Intent intent = new Intent(ADGymiRouteActivity.this, ADProfileActivity.class);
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
        // Delegates to onBackPressed so the on-screen button and the system back key land on the
        // same main-screen tab.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADGymiRouteActivity.this.onBackPressed();
            }
        });

        mButtonPlanRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The route state is cleared before the new mode is set. The mode travels through
            	// the static ADApplication.TrainingMode field, because the Intent carries no
            	// extras.
            	ADApplication.clearRouteModeStatus();
            	ADApplication.TrainingMode = ADApplication.TrainingModeRoute;
                Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so a map screen cannot return
                // here with the back key.
                finish();
            }
        });
        
        mButtonFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADApplication.clearRouteModeStatus();
                // Same flow as plan route, differing only in the favorites mode value.
                ADApplication.TrainingMode = ADApplication.TrainingModeRouteFavorites;
                Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The receiver is registered only for a com-wire connection. onDestroy must test the same
        // condition, because unregisterReceiver throws IllegalArgumentException for a receiver
        // that was never registered.
        if(ADSpinningBikeController.getInstance().isComWire()){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mReceiver,filter);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Mirrors the registration condition in onCreate.
        if(ADSpinningBikeController.getInstance().isComWire() == true){
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
        // Only a request to the VM; collection is not guaranteed.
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
     * No listener is set on mButtonMMF in onCreate. This public method takes a View, the signature
     * a layout android:onClick handler needs, and starts the map in MMF route mode.
     */
    public void mmfBtnPressed(View view){
    	ADApplication.clearRouteModeStatus();
    	ADApplication.TrainingMode = ADApplication.TrainingModeRouteMMF;
        Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Not cancelable, so its OK button, which opens ADMainActivity and finishes this screen, is
     * the only way out.
     */
    private void showMsgDialog(){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.warning));
        alertDialog.setMessage(getString(R.string.please_connect_a_device));
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ADGymiRouteActivity.this, ADMainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        alertDialog.setNeutralButton(getString(R.string.ok), OkClick);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    
    /**
     * Acts only while the controller's service state is 2 or 5 and com-wire is still reported. The
     * broadcast's "state" extra of 1 (plugged) starts com-wire communication; any other value,
     * including a missing extra that defaults to 0, stops it.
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
