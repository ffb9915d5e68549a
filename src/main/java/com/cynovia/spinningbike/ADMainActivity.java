/*
 * Runs the app's main screen: a tab host with training, optional gym center, settings and
 * information tabs. On creation it may register the device for push messages, send the id to a
 * member server and store it, then start the Bluetooth LE service on API 18 and up. The service is
 * bound in onResume through SrvConnection, which attaches a Gatt listener; onDestroy detaches it
 * and unbinds. While visible, an orientation sensor flips the screen between portrait and reverse
 * portrait.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.issc.gatt.Gatt;
import com.issc.impl.LeService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class ADMainActivity extends FragmentActivity implements SensorEventListener {
	private SensorManager	sensorManager;
	private TabHost			mTabHost		= null;
	private TabWidget		mTabWidget		= null;
	/**
	 * Assigned in onCreate only on API 18 and up; onResume binds with it under the same API check.
	 */
	public static SrvConnection mConn;
	private LeService	mService;
	private GoogleCloudMessaging gcm;
	/**
	 * Holds the stored id from getRegistrationId, then the id returned by registration.
	 */
	public static String regid;
	/**
	 * Key under which the push registration id is saved in this class's preferences file.
	 */
	public static final String PROPERTY_REG_ID = "iconsole";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private URL url;
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play services report SUCCESS. For any other code it returns false,
	 * and onCreate skips push registration.
	 */
	private boolean checkPlayServices() {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.isUserRecoverableError(result);
			return false;
		}
		return true;
	}

	/**
	 * Reads from the preferences file named after this class's simple name. A missing key yields
	 * the empty string, which callers treat as "not registered".
	 */
	private String getRegistrationId() {

		final SharedPreferences prefs = getSharedPreferences(
				ADMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		}

		return registrationId;
	}

	/**
	 * Runs on a background thread because registration and the HTTP request block. Order is
	 * register, send, then store. If register throws, nothing is sent or stored. sendRegisterId
	 * catches its own exceptions, so the id is still stored when sending fails. onPostExecute runs
	 * either way, since every exception is caught inside doInBackground.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(ADMainActivity.this);
					}

					regid = gcm.register(SENDER_ID);

					sendRegisterId(regid);
					storeRegistrationId(regid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.e("GCM", "Successful registration");
			}

		}.execute(null, null, null);
	}
	/**
	 * commit writes synchronously, which is acceptable here because this is only called from the
	 * background task.
	 */
	private void storeRegistrationId(String regId) {
		SharedPreferences prefs = getSharedPreferences(
				ADMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	/**
	 * Builds a GET query from the device id, the URL-encoded device model, the account string from
	 * a separate preferences file, and the registration id. Lang is zh for zh_TW, cn for any other
	 * zh region, else the device language code, so en_US gives Lang=en. Every exception is printed
	 * and swallowed.
	 */
	private void sendRegisterId(String regId){
		try {

			SharedPreferences settings = getSharedPreferences("GiantIB", Context.MODE_PRIVATE);
			String acc_str = URLEncoder.encode(settings.getString("acc_str", ""), "UTF-8");
			String mpPhoneType, mpIMEI;
			TelephonyManager mTelManager;

			mTelManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			mpIMEI = mTelManager.getDeviceId();
			mpPhoneType = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");

			String myLang = Locale.getDefault().getLanguage();
			if (myLang.equals("zh")) 	{
				Log.e("url", "語言" + Locale.getDefault().getLanguage());
				String country = Locale.getDefault().getCountry();
				if(country.equals("TW")){
					Log.e("url", "地區" + Locale.getDefault().getCountry());
					url = new URL("https://members.example/app/check_memberPh.asp"
							+ "?os=Android" + "&mpIMEI=" + mpIMEI   + "&mpPhoneType="
							+ mpPhoneType + "&mpDeviceID=" + regId + "&iApp=5" + "&Lang=zh"
							+"&Email=" + acc_str +  "&mpMID=5" );
				} else {
					Log.e("url", "其他" + Locale.getDefault().getCountry());
					url = new URL("https://members.example/app/check_memberPh.asp"
							+ "?os=Android" + "&mpIMEI=" + mpIMEI   + "&mpPhoneType="
							+ mpPhoneType + "&mpDeviceID=" + regId + "&iApp=5" + "&Lang=cn"
							+"&Email=" + acc_str +  "&mpMID=5");
				}
			} else {
				Log.e("url", "其他地區" + Locale.getDefault().getCountry()  );
				url = new URL("https://members.example/app/check_memberPh.asp"
						+ "?os=Android" + "&mpIMEI=" + mpIMEI   + "&mpPhoneType="
						+ mpPhoneType + "&mpDeviceID=" + regId + "&iApp=5" + "&Lang=" +  Locale.getDefault().getLanguage()
						+ "&Email=" + acc_str + "&mpMID=5" );
			}

			Log.e("url", url.toString());

			HttpURLConnection PhConn = (HttpURLConnection) url.openConnection();

			// 開啟連線
			PhConn.connect();
			// Reading the response code makes the request complete and waits for the reply; the
			// body is never read.
			PhConn.getResponseCode();
			PhConn.disconnect();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String country = Locale.getDefault().getCountry();
    	if(!(country.equals("CN") || (country.equals("zh-CN")))){
		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId();

			// Both branches start registerInBackground. Whenever Play services are available
			// outside CN, registration and the server upload run on every creation.
			if (regid.length() == 0) {
				registerInBackground();
			}
			else
			{
				registerInBackground();
				Log.e("GCM", "Already registered");
			}
		}
    	}
		mContext = this;
		sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);

		// Listener and connection are created before starting the service so the bindService call
		// in onResume has them. The USE_FAKE extra is forwarded unchanged to the service.
		if (ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mListener = new GattListener();
			mConn = new SrvConnection();
			boolean bUseFake = getIntent().getBooleanExtra("USE_FAKE",
					false);
			Intent it = new Intent(this, LeService.class);
			it.putExtra("USE_FAKE", bUseFake);
			startService(it);

		}
		setContentView(R.layout.activity_main);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabWidget = mTabHost.getTabWidget();
		setTabs();
		ADSettings.getInstance().sync(this, null);
		Intent intent = getIntent();
		if (intent != null) {
			// Full layout order is training 0, gym center 1, settings 2, information 3. Without
			// the gym tab, indices from 2 up shift down by one. For example, in the US locale
			// tabIndex 2 becomes 1, which is still settings. Locale.equals needs an exact language
			// and country match, so en_GB keeps all four tabs.
			int initTab = intent.getIntExtra("tabIndex", 0);
			Locale lc = Locale.getDefault();
			// the gym center tab is left out for these locales
			if (lc.equals(Locale.CANADA) || lc.equals(Locale.CANADA_FRENCH)
					|| lc.equals(Locale.US)) {
				if (initTab >= 2)
					initTab--;
			}
			mTabHost.setCurrentTab(initTab);
		}
	}
	/**
	 * Registers for the first orientation sensor, if any. onPause unregisters it, so events arrive
	 * only while resumed.
	 */
	protected void SetSensor(){
		List<Sensor> sensorList=sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if(sensorList.size()>0){
			sensorManager.registerListener(this, sensorList.get(0),SensorManager.SENSOR_DELAY_NORMAL );
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SetSensor();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// bind
		if (ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Flag 0 binds without creating the service; onCreate already started it.
			bindService(new Intent(this, LeService.class), mConn, 0);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			// The listener is removed before unbinding. Any exception is swallowed, including the
			// IllegalArgumentException unbindService throws when not bound.
			try {
				if (mService != null)
					mService.rmListener(mListener);
				mService = null;
				unbindService(mConn);
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);

		alert.setMessage(getString(R.string.exit_application));

		alert.setNegativeButton(getString(R.string.cancel), null);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Log.e("SDS", "EXIT");
						ADSpinningBikeController.getInstance().closeConnection();
						android.os.Process.killProcess(android.os.Process.myPid());
						ADMainActivity.this.finish();
						moveTaskToBack(true);

					}
				});
		alert.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	private void setTabs() {

		addTab(getString(R.string.training), R.drawable.tab_icon_training,
				R.id.tabTraining);
		Locale lc = Locale.getDefault();
		if (lc.equals(Locale.CANADA) || lc.equals(Locale.CANADA_FRENCH)
				|| lc.equals(Locale.US)) {
			// For these three locales the gym center view is taken out of the content frame
			// instead of becoming a tab. This is what shifts the tab indices handled in onCreate.
			View tabGymCenter = findViewById(R.id.tabGymCenter);
			FrameLayout frame = (FrameLayout) tabGymCenter.getParent();
			frame.removeView(tabGymCenter);
		} else {
			addTab(getString(R.string.gym_center),
					R.drawable.tab_icon_gym_center, R.id.tabGymCenter);
		}
		addTab(getString(R.string.setting), R.drawable.tab_icon_setting,
				R.id.tabSetting);
		addTab(getString(R.string.information),
				R.drawable.tab_icon_information, R.id.tabInformation);
	}

	private void addTab(String label, int drawableId, int viewId) {
		// The tag is built from the label, so each label must differ for the tags to be distinct.
		TabHost.TabSpec spec = mTabHost.newTabSpec("tab" + label);
		View tabIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_indicator, mTabWidget, false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(viewId);
		mTabHost.addTab(spec);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * For the orientation sensor, values[1] is pitch in degrees. A pitch of 30 selects reverse
	 * portrait and -30 selects portrait. Between -1 and 1 the current orientation is kept, which
	 * avoids flipping near level.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		float[] values=event.values;
		if(values[1]>1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}else if(values[1]<-1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New extras are merged into the stored intent only when the ABC extra equals this
		// constant. Otherwise the new intent is ignored. The merge does not switch tabs, since
		// tabIndex is read only in onCreate.
		if (intent.getIntExtra("ABC", 0) == 0XD974) {
			getIntent().putExtras(intent);
		}
	}

	private Gatt.Listener mListener;
	Activity mContext = null;

	/**
	 * Overrides nothing; it only passes its name to the helper superclass.
	 */
	class GattListener extends Gatt.ListenerHelper {
		GattListener() {
			super("ActivityMain");
		}
	}

	class SrvConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// The cast relies on the binder coming from LeService in this process. The listener
			// added here is the one onDestroy removes.
			mService = ((LeService.LocalBinder) service).getService();
			mService.addListener(mListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; mService keeps its reference until onDestroy clears it.
			Log.e("BLE00001", "Gatt Service disconnected");
		}
	}
}
