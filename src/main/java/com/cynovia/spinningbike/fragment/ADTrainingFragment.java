/*
 * Home screen of the training flow: it connects the bike controller over Bluetooth or over a wired
 * audio-jack (ComWire) link, shows whether a connection is open, and opens target, heart-rate or
 * quick-start training only while connected. The controller singleton reports back through the
 * ADSpinningBikeActionListener callbacks, which this fragment receives only between onResume and
 * onPause, while the headset broadcast receiver stays registered from onCreateView until
 * onDestroy. The dialog fields are read and written both by click handlers and by that receiver,
 * using mContext as the shared lock. On first creation with no stored routes, it also seeds
 * default routes from an asset file in the background.
 */
package com.cynovia.spinningbike.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.spinningbike.ADAboutHeartRateActivity;
import com.cynovia.spinningbike.ADApplication;
import com.cynovia.spinningbike.ADDeviceListActivity;
import com.cynovia.spinningbike.ADHeartRateSettingActivity;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.ADTargetSettingActivity;
import com.cynovia.spinningbike.ADTrainingMainActivity;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.api.ADBluetoothService;
import com.cynovia.spinningbike.api.ADComWireAdapter;
import com.cynovia.spinningbike.api.ADSpinningBikeActionListener;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteFavorite;
import com.cynovia.spinningbike.views.TunelincConnectingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ADTrainingFragment extends Fragment implements ADSpinningBikeActionListener{
	
	private TextView mAboutHeartRateTextView = null;
	
	private Button mQucikStartButton = null;
	
	private Button mHeartRateButton = null;
	
	private Button mTargetButton = null;
	
	private ImageView mImageViewLogo = null;

	private Button mBtnConnected = null;
	
	private Button mBtnNotConnect = null;

	/**
	 * Taken from the inflated root view; besides being the context for dialogs and intents, it is
	 * the monitor that guards mTunelincConnectInfoDialog and mConnectingDialog.
	 */
	private Context mContext = null;	
	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * device-list result from the Bluetooth-enable result.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_BLUETOOTH_ENABLE = 2;
	/**
	 * Non-null only while the connecting dialog is on screen; the receiver checks this to decide
	 * whether to rebuild it.
	 */
	ProgressDialog mConnectingDialog = null;
	/**
	 * Set true when the user confirms a disconnect and false when a new connection is started from
	 * the connect dialog.
	 */
	boolean bCancelManually = false;
	
	/**
	 * Non-null only while the wired-connection info dialog is open, so the headset receiver
	 * updates its button and animation only then.
	 */
	Dialog mTunelincConnectInfoDialog = null;
	Dialog mTunelincConnectingDialog = null;
	
	
	/**
	 * Logo drawables indexed by the controller's client id parsed as hex, with the trailing
	 * comments marking hex positions; for example id "1f" parses to 31 and selects logo1f, and
	 * "20" parses to 32 and selects cm0x20.
	 */
	int[] mLogo = new int[] { 
			R.drawable.logo,
			R.drawable.logo,
			R.drawable.logo,
			R.drawable.logo,
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, //6
			R.drawable.logo, 
			R.drawable.logo_eun_sung, //8
			R.drawable.logo, 
			R.drawable.logo, //a
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.newlogo0d, 
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, //10
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, 
			R.drawable.logo, //16
			R.drawable.logo_client17, 
			R.drawable.logo_client18, 
			R.drawable.logo_client19, 
			R.drawable.logo, 
			R.drawable.logo, //1B
			R.drawable.logo_client1c, 
			R.drawable.logo, //1D
			R.drawable.clip_ib, 
			R.drawable.logo1f, 
			R.drawable.cm0x20, //20
			R.drawable.cm0x21,
			R.drawable.cm0x22, 
			R.drawable.cm0x23,
			R.drawable.cm0x24, 
			R.drawable.cm68,
			R.drawable.cm26nx, //26
			R.drawable.cm69,
			R.drawable.logo, //28
			R.drawable.cm29nx,
			R.drawable.logo, //2a
			R.drawable.cm2bnw,
			R.drawable.logo, //2c
			R.drawable.newl2d,
			R.drawable.logo, //2e
			R.drawable.logo, //2f
			R.drawable.cxm30c, //30
			R.drawable.logo, //31
			R.drawable.ene0x32, //32
			R.drawable.sb33, //33
			R.drawable.sb34,
			R.drawable.cm0x35, //35
			R.drawable.logo, //36
			R.drawable.cm0x37, //37
		 };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view lookup and listener below needs this inflated layout, so it must come first.
		View rootView = inflater.inflate(R.layout.fragment_training, container, true);
		mContext = rootView.getContext();
		// Gives the Bluetooth service a static Activity reference before any connect call can
		// reach it.
		ADBluetoothService.myContext = getActivity();

		mImageViewLogo = (ImageView) rootView.findViewById(R.id.imageViewLogo);

		mTargetButton = (Button)rootView.findViewById(R.id.buttonTarget);
		mQucikStartButton = (Button)rootView.findViewById(R.id.buttonQuickStart);
		mHeartRateButton = (Button)rootView.findViewById(R.id.buttonHeartRate);
		mAboutHeartRateTextView = (TextView)rootView.findViewById(R.id.textViewAboutHeartRate);
		mBtnNotConnect = (Button)rootView.findViewById(R.id.btn_not_connect);
		mBtnConnected = (Button)rootView.findViewById(R.id.btn_connected);
		
		mBtnNotConnect.setOnClickListener(new NotConnectClickListener());
		mBtnConnected.setOnClickListener(new ConnectedClickListener());
		mTargetButton.setOnClickListener(new TargetClickListener());
		mQucikStartButton.setOnClickListener(new QuickStartClickListener());
		mHeartRateButton.setOnClickListener(new HeartRateClickListener());
		mAboutHeartRateTextView.setOnClickListener(new AboutHeartRateClickListener());
		// Runs the logo logic once at creation; later updates arrive through
		// onSpinningBikeDidReceiveLogo.
		proceessLogo();
		// Seeds routes only when none are stored, and does it on a background thread because it
		// reads and parses an asset file.
		if (PathUtil.getRouteBriefs().size() == 0)
			new LoadDefaultRouteTask().execute();
		
		rootView.findViewById(R.id.home_beta_mark);
		
		//
		//for tunelinc - monitor headset plug action 
		//
		IntentFilter headsetIntentFilter = new IntentFilter();
		// Besides headset plug events, the receiver listens for a custom action string that makes
		// it rebuild the connecting dialog.
		headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		headsetIntentFilter.addAction("__Music_Volume_Reachs_Max__");
    	// Registered here and unregistered in onDestroy, so plug events are still handled while
    	// the fragment is paused.
    	mContext.registerReceiver(mReceiver, headsetIntentFilter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Callbacks are not delivered while paused, so the current connection status is re-read
		// right after re-registering to bring the buttons up to date.
		ADSpinningBikeController.getInstance().setActionListener(this);		
		onSpinningBikeConnectionStatusChanged();
		// A launch intent carrying extra "ABC" equal to 55668 makes resume reconnect to the device
		// stored in ADBluetoothService.mDevice; the restart intents in this class put 0 there so a
		// relaunch does not reconnect.
		if (getActivity().getIntent().getIntExtra("ABC", 0) == 55668) {
					Log.e("SDS", "AAA");
					ADSpinningBikeController.getInstance().connectSpinningBike(mContext, ADBluetoothService.mDevice);
		}
	}
	
	@Override
	public void onDestroy() {
		//
		//for tunelinc
		//
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Detaches the fragment so controller callbacks stop touching its views while it is not in
		// the foreground.
		ADSpinningBikeController.getInstance().setActionListener(null);
	}

	public void TargetButtonClick(View v){
	}
	
	public void QuickStartButtonClick(View v){
	}
	
	public void HeartRateButtonClick(View v){
	}
	
	/**
	 * With b true the heart-rate button also needs heart-rate mode enabled on the controller, so
	 * enableButtons(true) with that mode off enables only target and quick start; with b false all
	 * three are disabled.
	 */
	public void enableButtons(Boolean b){
		mTargetButton.setEnabled(b);
		mQucikStartButton.setEnabled(b);
		if (b) {
			mHeartRateButton.setEnabled(ADSpinningBikeController.getInstance().getIsHeartRateModeEnable());
		} else {
			mHeartRateButton.setEnabled(b);
		}
	}
	
	/**
	 * Only resets the UI to the disconnected state; callers close the controller connection
	 * themselves before calling this.
	 */
	private void doWhenDisconnect(){
		enableButtons(false);
		mBtnConnected.setVisibility(View.INVISIBLE);
		mBtnNotConnect.setVisibility(View.VISIBLE);
	}

	/**
	 * Offers a Bluetooth path, which goes through showBluetoothDevices and onActivityResult, and a
	 * wired path, which opens an info dialog whose connect button is enabled only while a wired
	 * headset is detected and is later kept in sync by the headset receiver.
	 */
	class NotConnectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final Dialog connect_dialog = new Dialog(mContext, R.style.TANCStyle);
			connect_dialog.setContentView(R.layout.layout_tunelinc_dialog);
			final Button tl_btn = (Button) connect_dialog.findViewById(R.id.btn_connect_tunelinc);
			Button bt_btn = (Button) connect_dialog.findViewById(R.id.btn_connect_bluetooth);
			bt_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					connect_dialog.dismiss();
					bCancelManually = false;
					showBluetoothDevices();
				}
				
			});
			tl_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					connect_dialog.dismiss();
					bCancelManually = false;
					// Locks on mContext because the headset receiver reads and updates the same
					// dialog field.
					synchronized (mContext) {
					
						AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
						mTunelincConnectInfoDialog = new Dialog(mContext, R.style.TANCStyle);
						mTunelincConnectInfoDialog.setContentView(R.layout.layout_tunelinc_connection_info_dialog);
						
						ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog.findViewById(R.id.img_plug_tunelinc_animation);
						
						// When already plugged in, a still image is shown; otherwise a frame
						// animation prompting the user to plug in runs.
						if(audioManager.isWiredHeadsetOn()){
							plug_animation.setBackgroundResource(R.drawable.tunelinc_07);
						}else{
							plug_animation.setBackgroundResource(R.anim.plug_tunelinc);
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
							frameAnimation.start();
						}
						
						final Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog.findViewById(R.id.btn_do_tunelinc_connect);
						if(audioManager.isWiredHeadsetOn())
							btn_do_tunelinc_connect.setEnabled(true);
						else
							btn_do_tunelinc_connect.setEnabled(false);
						
						btn_do_tunelinc_connect.setOnClickListener(new TunelincConnectClickListener());
						mTunelincConnectInfoDialog.setOnCancelListener(new TunelincDialogCancelListener());
						mTunelincConnectInfoDialog.show();
					}
				}
				
				// The order matters: the info dialog is dismissed and its field cleared first so
				// the receiver stops updating it, any previous wired adapter is disconnected, a
				// new adapter is installed with the interface switched to ComWire, and only then
				// is a connection opened with a null device, since the wired link has no Bluetooth
				// device.
				class TunelincConnectClickListener implements View.OnClickListener{

					@Override
					public void onClick(View v) {
						synchronized (mContext) {
							mTunelincConnectInfoDialog.dismiss();
							mTunelincConnectInfoDialog = null;
						}
						
						ADSpinningBikeController.getInstance().disconnectComWireAdapter();
						ADComWireAdapter comWire = new ADComWireAdapter(mContext, true);
						ADSpinningBikeController.getInstance().setServiceInterface(ADSpinningBikeController.ServiceInterface.ServiceInterfaceComWire);
						ADSpinningBikeController.getInstance().setComWireAdapter(comWire);
						ADSpinningBikeController.getInstance().connectSpinningBike(mContext, null);
						// This dialog stays up until onSpinningBikeConnectionStatusChanged sees a
						// status other than Opening.
						showConnectingDialog();
					}
					
				}
				
				// Cancelling with the back key bypasses the connect button, so the field is
				// cleared here as well to stop the receiver touching a closed dialog.
				class TunelincDialogCancelListener implements DialogInterface.OnCancelListener{
					@Override
					public void onCancel(DialogInterface dialog) {
						synchronized (mContext) {
							mTunelincConnectInfoDialog = null;
						}
						
					}
				}
			});
			
			connect_dialog.show();
			
		}
	}
	
	
	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by back or outside touch; only
	 * the OK button disconnects.
	 */
	class ConnectedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(getString(R.string.ok_to_disconnect));
			builder.setNeutralButton(getString(R.string.ok), new DisconnectConfirmListener());
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setCancelable(false);
			builder.show();
		}
		
		/**
		 * Tears the connection down in sequence: clears the LE disconnect report flag, marks the
		 * cancel as manual, closes the wired adapter and the controller connection, and resets the
		 * buttons directly rather than waiting for a callback. It then stops the two services by
		 * action, asks the system to kill the named background processes and relaunches the app's
		 * launch activity on a cleared task. Each step after the UI reset sits in its own try
		 * block, so an exception in one step does not skip the later ones.
		 */
		class DisconnectConfirmListener implements android.content.DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADBluetoothService.reportLeDisconnect = false;
				bCancelManually = true;
				ADSpinningBikeController.getInstance().disconnectComWireAdapter();
				ADSpinningBikeController.getInstance().closeConnectionWithoutNotification();
				doWhenDisconnect();
				try {
					Intent stopIntent = new Intent();
					stopIntent.setAction("com.cynovia.spinningbike.api.ADBluetoothService");
					stopIntent.setPackage(getActivity().getBaseContext().getPackageName());
					getActivity().stopService(stopIntent);
				} catch (Exception e) {
				}
				try {
					Intent stopIntent = new Intent();
					stopIntent.setAction("com.issc.impl.LeService");
					stopIntent.setPackage(getActivity().getBaseContext().getPackageName());
					getActivity().stopService(stopIntent);
				} catch (Exception e) {
				}
				try{
					ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses("com.cynovia.spinningbike");
					am.killBackgroundProcesses("com.cynovia.spinningbike.api.ADBluetoothServic");
					am.killBackgroundProcesses("com.issc.impl.LeService");
				} catch (Exception e) {
				}
				try {
					Intent i = getActivity().getBaseContext().getPackageManager()
					        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
					i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					// Puts 0 in the "ABC" extra so the relaunched screen does not reconnect in
					// onResume.
					i.putExtra("ABC", 0);
					getActivity().finish();
					startActivity(i);
				} catch (Exception e) {
				}
			}
			
		}
	}
	
	/**
	 * Finishes the hosting activity after starting the target settings, so back does not return to
	 * this screen.
	 */
	class TargetClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, ADTargetSettingActivity.class));
			getActivity().finish();
		}
		
	}
	
	class QuickStartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Disables the buttons at once so a second tap cannot start twice; the switch to the
			// training screen happens later in onSpinningBikeStatusChanged when the status becomes
			// Start.
			enableButtons(false);
			// The sensor type is pushed to the controller before quick start so the session uses
			// the current setting.
			ADSpinningBikeController.getInstance().setHeartRateSensorType(ADSettings.getInstance().getHeartRateSensorType());
			ADSpinningBikeController.getInstance().quickStartWithDistanceUnit(ADSettings.getInstance().getDistanceUnit(), ADSettings.getInstance().getGearRatio());
		}
		
	}
	
	class HeartRateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, ADHeartRateSettingActivity.class));
			getActivity().finish();
		}
		
	}
	
	class AboutHeartRateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike the other buttons, the hosting activity is not finished, so back returns
			// here.
			startActivity(new Intent(mContext, ADAboutHeartRateActivity.class));
		}
		
	}
	/**
	 * Without an adapter only a toast is shown; with Bluetooth enabled the device picker opens
	 * directly, otherwise the system enable request is started and onActivityResult opens the
	 * picker once Bluetooth is on.
	 */
	public void showBluetoothDevices() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if(mBluetoothAdapter == null){
	    	// Device does not support Bluetooth
	    	Toast.makeText(mContext, "No Bluetooth on this handset", Toast.LENGTH_SHORT).show();
	    }
	    else{
	    	if (mBluetoothAdapter.isEnabled()) {
	    		Intent intent = new Intent(mContext, ADDeviceListActivity.class);
				startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
	    	}
	    	else{
	    		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    	    startActivityForResult(enableIntent, REQUEST_BLUETOOTH_ENABLE);
	    	}
	    }
	}
	
	/*
	 * Tunelinc implementation
	 */
	class HeadsetPlugReceiver extends BroadcastReceiver{

		/**
		 * Handles two broadcasts: headset plug events, which refresh the open wired info dialog
		 * and start or stop wired communication, and the custom volume action, which rebuilds the
		 * connecting dialog.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("SDS", "mReceiveronReceive");
			final String action = intent.getAction();
			Log.e("SDS", Intent.ACTION_HEADSET_PLUG);
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				Log.e("SDS", "mReceiveronReceive001");
				if(mTunelincConnectInfoDialog!=null){
					synchronized (mContext) {
						Button btn = (Button)mTunelincConnectInfoDialog.findViewById(R.id.btn_do_tunelinc_connect);
						ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog.findViewById(R.id.img_plug_tunelinc_animation);
						Log.e("SDS", "mReceiveronReceive0010");
					// The plug broadcast's "state" extra is 0 for unplugged, and a missing extra
					// also reads as 0, which disables the connect button and restarts the plug
					// prompt animation.
					if (intent.getIntExtra("state", 0) == 0) {
							Log.e("SDS", "mReceiveronReceive00100");
							btn.setEnabled(false);
							
							plug_animation.setBackgroundResource(R.anim.plug_tunelinc);
							
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
							// Started only when not already running, so repeated unplug events do
							// not restart the animation.
							if(!frameAnimation.isRunning())
								frameAnimation.start();
						} else {
							Log.e("SDS", "mReceiveronReceive0011");
							btn.setEnabled(true);
							
							// The running animation is stopped before its background is replaced
							// by the plugged-in still image.
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
							if(frameAnimation.isRunning())
								frameAnimation.stop();
							plug_animation.setBackgroundResource(R.drawable.tunelinc_07);
						}
					}
				}
				
				
				
				Log.e("SDS", "mReceiveronReceive002");
				// Acts only when getServiceState() returns 2 or 5 and the controller is on the
				// wired interface; then state 1 starts wired communication and any other value
				// stops it, closes the adapter and connection, and resets the buttons.
				if((ADSpinningBikeController.getInstance().getServiceState() == 2 ||
					ADSpinningBikeController.getInstance().getServiceState() == 5) &&	
					ADSpinningBikeController.getInstance().isComWire()){
					if (intent.getIntExtra("state", 0) == 1) {
						Log.e("SDS", "mReceiveronReceive0020");
						ADSpinningBikeController.getInstance().startComwireComm();
					} else {
						Log.e("SDS", "mReceiveronReceive0021");
						ADSpinningBikeController.getInstance().stopComwireComm();
						ADSpinningBikeController.getInstance().disconnectComWireAdapter();
						ADSpinningBikeController.getInstance().closeConnectionWithoutNotification();
						doWhenDisconnect();	
					}
				}
			}else if("__Music_Volume_Reachs_Max__".equals(action)){
				// Rebuilding lets showConnectingDialog choose again by volume; once music volume
				// is at maximum, the replacement is the plain spinner.
				if (mConnectingDialog != null) {
					dismissConnectingDialog();
					showConnectingDialog();
				}
				
			}
			
		}
		
	}
	/**
	 * Final so that onCreateView registers and onDestroy unregisters the same instance.
	 */
	private final BroadcastReceiver mReceiver = new HeadsetPlugReceiver();
	
	/**
	 * Picks the dialog type by music volume: below maximum, for example 10 of 15, it uses
	 * TunelincConnectingProgressDialog; at maximum it uses a plain spinner with the connecting
	 * text. The dialog cannot be cancelled, so only dismissConnectingDialog removes it.
	 */
	protected synchronized void showConnectingDialog() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)!=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
			mConnectingDialog = new TunelincConnectingProgressDialog(mContext);
		else{
			mConnectingDialog = new ProgressDialog(mContext);
			mConnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mConnectingDialog.setMessage(getString(R.string.connecting));
		}

		mConnectingDialog.setCancelable(false);
		mConnectingDialog.setIndeterminate(true);
		mConnectingDialog.show();
	}
	
	/**
	 * Safe to call repeatedly; clearing the field also makes the receiver's volume branch do
	 * nothing afterwards.
	 */
	protected synchronized void dismissConnectingDialog() {
		if (mConnectingDialog != null) {
			synchronized (mContext) {
				mConnectingDialog.dismiss();
				mConnectingDialog = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		switch(requestCode)
		{
			case REQUEST_CONNECT_DEVICE:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The picker returns the chosen device's address in an extra, which is turned
					// back into a remote device for the controller.
					ADSpinningBikeController.getInstance().connectSpinningBike(mContext, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
							data.getStringExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS)));
				}
				if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
					try {
			        ADBluetoothService.reportLeDisconnect = false;
					Intent i = getActivity().getBaseContext().getPackageManager()
					        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("ABC", 0);
					getActivity().finish();
					startActivity(i);
					} catch (Exception e) {
					}
				}
				break;
			}
			case REQUEST_BLUETOOTH_ENABLE:
			{
				// If the user declined, Bluetooth stays off and nothing further happens; otherwise
				// the device picker opens as if Bluetooth had been on from the start.
				if (BluetoothAdapter.getDefaultAdapter().isEnabled())
				{
					Intent intent = new Intent(mContext, ADDeviceListActivity.class);
					startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
				}
				break;
			}
		}
    }
	
	/**
	 * Besides being a listener callback, this is called from onResume and from the error overload
	 * to sync the UI with the controller.
	 */
	public void onSpinningBikeConnectionStatusChanged() {
		ADSpinningBikeController controller = ADSpinningBikeController.getInstance();
		if (controller.getSpinningBikeConnectionStatus() == ADSpinningBikeConnectionStatus.Open) {
			mBtnConnected.setVisibility(View.VISIBLE);
			mBtnNotConnect.setVisibility(View.INVISIBLE);
			dismissConnectingDialog();
			enableButtons(true);
		} else {
			// While the status is Opening the connecting dialog is kept, since the attempt is
			// still running; any other non-open status dismisses it.
			if (ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() != ADSpinningBikeConnectionStatus.Opening)
				dismissConnectingDialog();
			mBtnConnected.setVisibility(View.INVISIBLE);
			mBtnNotConnect.setVisibility(View.VISIBLE);
			enableButtons(false);
		}
	}

	@Override
	public void onSpinningBikeConnectionStatusChanged(int error) {
		onSpinningBikeConnectionStatusChanged();
		// The alert depends on the controller's current status read after the UI refresh, not on
		// the error argument.
		if (ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == ADSpinningBikeConnectionStatus.Error) {
			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
			alert.setMessage(mContext.getString(R.string.bluetooth_connected_error));
			alert.setPositiveButton(getString(R.string.ok), new ConnectErrorOkListener());
			alert.show();
		}
	}

	@Override
	public void onSpinningBikeStatusChanged(int status) {
		// Once a session starts, the buttons are disabled and the training screen replaces this
		// activity.
		if (status == ADSpinningBikeStatus.Start) {
			enableButtons(false);
			startActivity(new Intent(mContext, ADTrainingMainActivity.class));
			getActivity().finish();
		}
	}

	/**
	 * After a connection error, OK relaunches the app's launch activity with the reconnect extra
	 * set to 0 and finishes the current activity.
	 */
	class ConnectErrorOkListener implements android.content.DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			ADBluetoothService.reportLeDisconnect = false;
			Intent i = getActivity().getBaseContext().getPackageManager()
			        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("ABC", 0);
			getActivity().finish();
			startActivity(i);
		}
		
	}
	
	//
	//from ADSpinningBikeActionListener
	//do nothing
	@Override
	public void onSpinningBikeDidReceiveSportData(ADSportData data) {
		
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
	public void onSpinningBikeDidReceiveLogo(int id) {
		// The id argument is not read; proceessLogo fetches the client id from the controller
		// itself.
		proceessLogo();
	}
	
	/**
	 * Parses the controller's client id as hex into an mLogo index; a non-hex id makes parseInt
	 * throw. The first call only sets ADApplication.logoReceivedBefore, so the logo is applied and shown from the
	 * second call on.
	 */
	private void proceessLogo(){
		ADSpinningBikeController.getInstance().getLogoResourceId();
		// For example, a client id of "1f" gives 31 and "20" gives 32; a non-hex id throws here
		// before any flag is set.
		int clientIndex = Integer.parseInt (ADSpinningBikeController.getInstance().getmClientId(), 16);
		Log.e("type", clientIndex+" ");
		if(ADApplication.logoReceivedBefore == true){
			if(clientIndex<(mLogo.length+1)){
				Log.e("type", "01");
				try {
					int logoResId = mLogo[clientIndex];
					Log.e("type", "02");
					mImageViewLogo.setImageResource(logoResId);
				} catch (Exception e) {
				}
			}
			// Visibility is set even when the lookup did not run or failed, so the view then shows
			// whatever image it already had.
			mImageViewLogo.setVisibility(View.VISIBLE);
		}

		ADApplication.logoReceivedBefore = true;
		
	}
	

	@Override
	public void onSpinningBikeHeartRateModeEnableChange(boolean enable) {
		// Buttons are enabled only while the connection is open and no session has started;
		// enableButtons(true) then reads the new heart-rate mode from the controller.
		if (ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() != ADSpinningBikeConnectionStatus.Open) {
			enableButtons(false);
			return;
		}
		if (ADSpinningBikeController.getInstance().getSpinningBikeStatus() == ADSpinningBikeStatus.Start) {
			enableButtons(false);
			return;
		}
		enableButtons(true);
	}
	
	/**
	 * Reads preload_routes.json from the assets, parses it with Gson into a list of RouteFavorite,
	 * and stores each entry through PathUtil. The TypeToken carries the generic list type that
	 * Gson would otherwise lose to erasure. An IOException is only printed, leaving whatever
	 * entries were stored before it.
	 */
	class LoadDefaultRouteTask extends AsyncTask<Void, String, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				InputStream routesStream = ADApplication.getAppContext().getAssets().open("preload_routes.json");
				List<RouteFavorite> listRouteFavorites = new Gson().fromJson(IOUtils.toString(routesStream), new TypeToken<List<RouteFavorite>>() {}.getType());
				routesStream.close();
				for (RouteFavorite fav: listRouteFavorites)
					PathUtil.storeRouteFavorite(fav);
				listRouteFavorites.clear();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}
	}

}
