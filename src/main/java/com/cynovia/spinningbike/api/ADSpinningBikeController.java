/*
 * Drives one exercise-bike session over one of three links (a classic Bluetooth service, a wired
 * adapter, or Bluetooth LE), keeping connection and workout state in a lazily created singleton.
 * connectSpinningBike registers broadcast receivers and starts the link. When the link reports
 * Open, two timers start: a one-second command timer that handshakes with A0, A1 and A5 and then
 * polls, and a half-second timer that counts time, calories and distance. Reply bytes are
 * buffered, split into checksummed frames and applied by verificationMessage. start, pause,
 * resumeStart and stop move the workout status, and most listener callbacks are posted through
 * AsyncTask.onPostExecute.
 */
package com.cynovia.spinningbike.api;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cynovia.spinningbike.Manifest;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.issc.impl.LeService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Single instance reached through getInstance; its fields are read and written by the timer
 * threads, the broadcast receivers and the public methods, and only receive-buffer parsing runs
 * under the class lock.
 */
public class ADSpinningBikeController {

	/**
	 * Picks the link used by connectSpinningBike, sendCommand and
	 * closeConnectionWithoutNotification; only ComWire writes through mComWireAdapter, while the
	 * other two send SEND broadcasts to the service.
	 */
	public static enum ServiceInterface {
		ServiceInterfaceBluetooth,
		
		ServiceInterfaceComWire,
		
		ServiceInterfaceBluetooth_LE; //BLE
	}
	
	/**
	 * Static, so it can be chosen before the instance exists; the branches in connectSpinningBike,
	 * sendCommand and close read it at call time.
	 */
	public static ServiceInterface mServiceInterface = ServiceInterface.ServiceInterfaceBluetooth;
	
	private static ADSpinningBikeController mInstance = null;
	
	/**
	 * Set only by setComWireAdapter and cleared by disconnectComWireAdapter; the ComWire branch of
	 * connectSpinningBike does nothing while it is null.
	 */
	private ADComWireAdapter mComWireAdapter;
	
	/**
	 * Written directly by setup and close code, and through setConnectionStatusChanged when
	 * listeners must hear of it; CommandTimerTask sends only in Opening and Open.
	 */
	private int mConnectionStatus = ADSpinningBikeConnectionStatus.NotOpen;
	
	/**
	 * The public start, pause, resumeStart and stop methods check this to allow only legal moves,
	 * e.g. pause only from Start and resume only from Pause.
	 */
	private int mSpinningBikeStatus = ADSpinningBikeStatus.Stop;
	
	/**
	 * Clamped copy of the targets from the last start call; null until the first start and not
	 * cleared by close. A zero field means no target for that quantity, so the shown value counts
	 * up instead of down.
	 */
	private ADTarget mTarget = null;
	
	/**
	 * Live values for listeners, who receive clones; replaced by a fresh object on close.
	 */
	private ADSportData mSportData = new ADSportData();
	
	/**
	 * Filled by updateWorkoutSummary whenever a workout stops; public and read directly by
	 * callers.
	 */
	public ADWorkoutSummary mWorkoutSummary = new ADWorkoutSummary();
	
	/**
	 * Handles ADBluetoothService.STATUS broadcasts: connection changes and timer start.
	 */
	private StatusBroadcastReceiver mStatusBroadcastReceiver = new StatusBroadcastReceiver();
	
	/**
	 * Handles ADBluetoothService.RECEIVE broadcasts that carry raw bytes from the bike.
	 */
	private ReceiveBroadcastReceiver mReceiveBroadcastReceiver = new ReceiveBroadcastReceiver();
	
	private Context mApplicationContext = null;
	
	/**
	 * Fires every 1000 ms to handshake and poll; created on the service's Open status and
	 * cancelled on close.
	 */
	private Timer mCommandTimer = null;
	
	/**
	 * Fires every 500 ms to advance time, calories and distance while the status is Start.
	 */
	private Timer mTimeChangeTimer = null;
	
	/**
	 * Accumulates bytes across broadcasts, since one frame may be split over several or several
	 * may arrive at once; processReceiveData removes everything up to the end of each handled
	 * frame.
	 */
	private ByteArrayBuffer mReceiveData = new ByteArrayBuffer(1024);
	
	/**
	 * Becomes true after a B0 reply with the accepted meter id; it gates start, pause, resume and
	 * stop and moves the handshake from A0 to A1 and A5. Reset to false on close.
	 */
	private Boolean mCanSendCommand = false;
	
	// 是否檢查Hand Pulse的Flag開關
	private Boolean mIsHandPulseEnable = false;
	
	// 是否檢查Heart Rate Belt的Flag開關
	private Boolean mIsHeartRateBeltEnable = false;
	
	// 是否開啟Heart Rate模式
	// 取決於mIsHandPulseEnable或mIsHeartRateBeltEnable哪個有效
	private Boolean mIsHeartRateModeEnable = false;
	
	/**
	 * Makes the Open-state tick send A2 instead of A0; true from Start until Stop, including
	 * Pause.
	 */
	private Boolean mToSendAskSportData = false;
	
	/**
	 * Set when the pulse first enters the band just under the target, so the ExceedTargetMinus10
	 * callback fires once per entry.
	 */
	private Boolean mHrStepOneReminded = false;
	
	/**
	 * Time the pulse first reached the target; while non-null the ExceedTarget callback has fired
	 * and a LowerThanTarget callback is owed.
	 */
	private Date mHrStepTwoRemindedTime = null;
	
	// 用來算總時間
	private Date mStartTime = null;
	
	// 暫停前已累計的運動秒數
	private int mBeforePauseRunningSeconds = 0;
	
	// 累計消耗卡路里
	private float mSumCalories;
	
	// 累計運動距離
	private float mSumDistance;
	
	private ADSpinningBikeActionListener mListener = null;
	
	/**
	 * Told only when the link errors while another package's activity is the top task.
	 */
	private ADSpinningBikeBackgroundDisconnectListener mBackgroundDisconnectListener = null;
	
	/**
	 * Non-null from a Bluetooth connect until close; isServiceInterfaceInited uses it as the
	 * Bluetooth-side setup flag.
	 */
	private Intent mServiceIntent = null;
	
	/**
	 * Two lowercase hex digits from the B0 reply, '00' until then and reset to '00' when the
	 * service reports Open; embedded in every outgoing command.
	 */
	private String mClientId = "00";
	
	/**
	 * Same form and lifetime as mClientId; only 'c8' lets the handshake go on.
	 */
	private String mMeterId = "00";
	
	/**
	 * Drawable id found by getLogo; stays 0 until one is found.
	 */
	private int mLogoresourceId = 0;
	
	/**
	 * 1 selects the headset-jack belt through ADHeartRateReader; any other value takes the pulse
	 * from B2 frames and the mode from the B5 hand-pulse flag.
	 */
	private int mHeartRateSensorType = 0;
	
	/**
	 * Created on Start or on headset plug-in when the sensor type is 1; interrupted and dropped on
	 * Stop, unplug or close. Its listener writes mSportData.mPulse.
	 */
	private ADHeartRateReader mHeartRateReader = null;
	
	/**
	 * Private so getInstance is the only way to create one.
	 */
	private ADSpinningBikeController() {
	}
	
	public int getLogoResourceId() {
		return mLogoresourceId;
	}
	
	/**
	 * Changing the type can flip heart-rate mode at once, because getIsHeartRateModeEnable then
	 * reads the other flag; no reader is created or removed here.
	 */
	public void setHeartRateSensorType(int heartRateSensorType) {
		mHeartRateSensorType = heartRateSensorType;
		
		updateHeartRateMode();
	}
	
	/**
	 * Connects only from NotOpen, Closed or Error (never connected, closed, or disconnected). The branch
	 * follows mServiceInterface, and a null context or device does nothing.
	 */
	public void connectSpinningBike(Context applicationcontext, BluetoothDevice bluetoothDevice) {
		Log.e("SDS","connectSpinningBike" + mConnectionStatus + "  " +mConnectionStatus+ "  " +mConnectionStatus);
		// Any other status, such as Opening or Open, makes the call do nothing, so receivers are
		// not registered a second time.
		if (mConnectionStatus == ADSpinningBikeConnectionStatus.NotOpen || mConnectionStatus == ADSpinningBikeConnectionStatus.Closed
				|| mConnectionStatus == ADSpinningBikeConnectionStatus.Error) { // 尚未連結藍芽裝置或是不做連結
			
	    	Log.e("SDS","connectSpinningBike");
		
			
			// Each branch also needs non-null inputs; when none matches, nothing changes.
			if (applicationcontext != null && bluetoothDevice != null &&
					mServiceInterface == ServiceInterface.ServiceInterfaceBluetooth) {
				
				
				Log.e("SDS","ServiceInterfaceBluetooth()");
				// The application context is kept and used for all later registrations,
				// broadcasts, asset reads and service calls.
				mApplicationContext = applicationcontext.getApplicationContext();
				
				AudioManager audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
		        // A wired headset already plugged in counts as the belt being present; later
		        // changes arrive through mHeadsetPlugReceiver.
		        mIsHeartRateBeltEnable = audioManager.isWiredHeadsetOn();
		        updateHeartRateMode();
		    	
		    	IntentFilter filter = new IntentFilter(ADBluetoothService.STATUS);
				// Both link receivers are registered before the service starts, so its first
				// STATUS and RECEIVE broadcasts have a receiver.
				registerLinkReceiver(mApplicationContext, mStatusBroadcastReceiver, filter);
				
				IntentFilter receiverfilter = new IntentFilter(ADBluetoothService.RECEIVE);	
				registerLinkReceiver(mApplicationContext, mReceiveBroadcastReceiver, receiverfilter);
				
				IntentFilter headsetPlug = new IntentFilter();
				headsetPlug.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
				mApplicationContext.registerReceiver(mHeadsetPlugReceiver, headsetPlug);
				
				// The service is started by action string, with the chosen device in the extras
				// under "BluetoothDevice".
				mServiceIntent = new Intent("com.cynovia.spinningbike.api.ADBluetoothService");
				Bundle bundle = new Bundle();
				bundle.putParcelable("BluetoothDevice", bluetoothDevice);
				mServiceIntent.putExtras(bundle);
				mApplicationContext.startService(mServiceIntent);
			} else if (applicationcontext != null && mComWireAdapter != null &&
					mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
				// The wire path leaves the belt flag as it is and registers no headset receiver;
				// close skips unregistering it for this interface to match.
				mApplicationContext = applicationcontext.getApplicationContext();
				
		        updateHeartRateMode();
				
				IntentFilter filter = new IntentFilter(ADBluetoothService.STATUS);
				registerLinkReceiver(mApplicationContext, mStatusBroadcastReceiver, filter);
				
				IntentFilter receiverfilter = new IntentFilter(ADBluetoothService.RECEIVE);	
				registerLinkReceiver(mApplicationContext, mReceiveBroadcastReceiver, receiverfilter);
				
				mComWireAdapter.connect();
			}else if (applicationcontext != null && bluetoothDevice != null &&
					mServiceInterface == ServiceInterface.ServiceInterfaceBluetooth_LE) {
				
				
				// Same steps and same service action as the classic branch; close also stops the
				// LE service by class.
				Log.e("SDS","connectSpinningBikeBLE()");
				mApplicationContext = applicationcontext.getApplicationContext();
				
				AudioManager audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
		        mIsHeartRateBeltEnable = audioManager.isWiredHeadsetOn();
		        updateHeartRateMode();
		    	
		    	IntentFilter filter = new IntentFilter(ADBluetoothService.STATUS);
				registerLinkReceiver(mApplicationContext, mStatusBroadcastReceiver, filter);
				
				IntentFilter receiverfilter = new IntentFilter(ADBluetoothService.RECEIVE);	
				registerLinkReceiver(mApplicationContext, mReceiveBroadcastReceiver, receiverfilter);
				
				IntentFilter headsetPlug = new IntentFilter();
				headsetPlug.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
				mApplicationContext.registerReceiver(mHeadsetPlugReceiver, headsetPlug);
				
				mServiceIntent = new Intent("com.cynovia.spinningbike.api.ADBluetoothService");
				Bundle bundle = new Bundle();
				bundle.putParcelable("BluetoothDevice", bluetoothDevice);
				mServiceIntent.putExtras(bundle);
				mApplicationContext.startService(mServiceIntent);
			}
		}
	}
	
	/**
	 * Only this app's own broadcasts reach the link's receivers (STATUS and RECEIVE here, SEND in
	 * ADBluetoothService): on API 33+ they are not exported, and below it a sender must hold the
	 * app's signature permission LINK.
	 */
	static void registerLinkReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter, Manifest.permission.LINK, null);
	}
	
	/**
	 * Recomputes the mode from the sensor type and flags and calls the listener only on a real
	 * change, so repeated calls with no change send nothing.
	 */
	private void updateHeartRateMode() {
		boolean isHeartRateMode = getIsHeartRateModeEnable();
		if (mIsHeartRateModeEnable != isHeartRateMode) {
			mIsHeartRateModeEnable = isHeartRateMode;
			if (mListener != null) {
				mListener.onSpinningBikeHeartRateModeEnableChange(mIsHeartRateModeEnable);
			}
		}
	}
	
	 public void setActionListener(ADSpinningBikeActionListener listener) {
		 mListener = listener;
	 }
	 
	 public void setBackgroundDisconnectListener(ADSpinningBikeBackgroundDisconnectListener listener) {
		 mBackgroundDisconnectListener = listener;
	 }
	
	/**
	 * Calls a no-argument listener method by name from onPostExecute, which runs on the main
	 * thread; the background step does nothing. A name the interface lacks makes getMethod throw,
	 * and the exception is printed and dropped.
	 */
	private void invokeListenerVoidMethod(final String name) {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(null);
		    	if (mListener != null) {
			    	try {
			            Method method = ADSpinningBikeActionListener.class.getMethod(name);
			            method.invoke(mListener);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
		    	}
		    }
		    
		}.execute((Void) null, (Void) null, (Void) null);
	}
	
	/**
	 * Double-checked lazy creation under the class lock.
	 */
	public static ADSpinningBikeController getInstance() {
		if (mInstance == null) {
			synchronized (ADSpinningBikeController.class) {
				if (mInstance == null) {
					mInstance = new ADSpinningBikeController();
				}
			}
		}
		
		return mInstance;
	}
	
	public int getSpinningBikeConnectionStatus() {
		return mConnectionStatus;
	}
	
	public int getSpinningBikeStatus() {
		return mSpinningBikeStatus;
	}
	
	/**
	 * Sensor type 1 lets the belt flag decide; any other type uses the hand-pulse flag from the B5
	 * reply.
	 */
	public boolean getIsHeartRateModeEnable() {
		return (mHeartRateSensorType == 1 ? mIsHeartRateBeltEnable : mIsHandPulseEnable);
	}
	
	/**
	 * Returns the frame length for a header in data, or 0 when none is found. A header is 0xF0
	 * (-16 as a signed byte) followed by 0xB0..0xB9 (-80..-71). The scan runs to the end, so the
	 * last header wins; e.g. a B2 header gives 19. Types B6..B9 pass the header test but set no
	 * length, leaving any earlier value.
	 */
	public static int  checkSize(byte[] data){
		int datalength = 0;
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		bab.append(data, 0, data.length);
		
		if(bab.length() >= 2) {
			for(int i = 0; i < bab.length() - 1; i++) {
				if (bab.byteAt(i) == -16 && bab.byteAt(i + 1) >= -80 && bab.byteAt(i + 1) <= -71) {
					if (bab.byteAt(i + 1) == -80) {
						datalength = 5;
						
					} else if (bab.byteAt(i + 1) == -79) {
						datalength = 7;
					
					} else if (bab.byteAt(i + 1) == -78) {
						datalength = 19;
					
					} else if (bab.byteAt(i + 1) == -77) {
						datalength = 13;
					
					} else if (bab.byteAt(i + 1) == -76) {
						datalength = 6;
					
					} else if (bab.byteAt(i + 1) == -75) {
						datalength = 6;
					
					}
				}
			}
		}
		
		return datalength;
	}
	
	/**
	 * Each pass finds the first header whose full frame is already buffered and checks it with
	 * verificationMessage. A valid frame is cut out with everything before it; a failing one loses
	 * only the bytes through its two header bytes, so the scan can resync. Passes repeat until no
	 * complete frame is left, and an incomplete tail waits for the next broadcast.
	 */
	private void processReceiveData() {
		boolean ifContinue;
		do {
			ifContinue = false;
			if(mReceiveData.length() >= 2) {
				// 長度沿用上一個找到的訊息開頭
				int messageSize = 0;
				for (int i = 0; i < mReceiveData.length() - 1; i++) {
					int messageIndex = 0;
	                if (mReceiveData.byteAt(i) == -16 && mReceiveData.byteAt(i + 1) >= -80 && mReceiveData.byteAt(i + 1) <= -71) {
	                	messageIndex = i;
	                	if (mReceiveData.byteAt(i + 1) == -80) {
	                		messageSize = 5;
	                		
	                	} else if (mReceiveData.byteAt(i + 1) == -79) {
	                		messageSize = 7;
	                	
	                	} else if (mReceiveData.byteAt(i + 1) == -78) {
	                		messageSize = 19;
	                	
	                	} else if (mReceiveData.byteAt(i + 1) == -77) {
	                		messageSize = 13;
	                	
	                	} else if (mReceiveData.byteAt(i + 1) == -76) {
	                		messageSize = 6;
	                	
	                	} else if (mReceiveData.byteAt(i + 1) == -75) {
	                		messageSize = 6;
	                	}
	                	// Example: a B1 header at index 3 needs 7 bytes, indices 3..9, so the
	                	// buffer must hold at least 10 bytes.
	                	if (messageSize != 0 && messageIndex + messageSize - 1 < mReceiveData.length()) {
		                	byte[] bGetData = new byte[messageSize];
		    	    		// toByteArray gives a copy, so the slice is taken from a snapshot
		    	    		// before the buffer is cleared and refilled.
		    	    		System.arraycopy(mReceiveData.toByteArray(), messageIndex, bGetData, 0, messageSize);
		    	    		
		    	    		if (verificationMessage(bGetData)) {
		    	    			
		    	    			// Example: 12 buffered bytes with a 7-byte frame at index 3 leave
		    	    			// 12 - 10 = 2 bytes to keep.
		    	    			int templength = mReceiveData.length() - (messageIndex + messageSize);
		    	    			if (templength > 0) {
		    	    				byte[] tmpbGetData = new byte[templength];
		    	    				System.arraycopy(mReceiveData.toByteArray(), messageIndex + messageSize,
		    	    						tmpbGetData, 0, mReceiveData.length() - (messageIndex + messageSize));
			    	    			mReceiveData.clear();
			    	    			mReceiveData.append(tmpbGetData, 0, tmpbGetData.length);
		    	    			} else {
		    	    				mReceiveData.clear();
		    	    			}
		    				} else {
		    					// On a bad checksum only the bytes through the header's second
		    					// byte are dropped, so the next pass starts after this header
		    					// rather than finding it again.
		    					if (messageIndex + 2 < mReceiveData.length()) {
		    						byte[] tmpbGetData = new byte[mReceiveData.length() - (messageIndex + 2)];
			    	    			System.arraycopy(mReceiveData.toByteArray(), messageIndex + 2, tmpbGetData, 0,
			    	    					mReceiveData.length() - (messageIndex + 2));
			    	    			mReceiveData.clear();
			    	    			mReceiveData.append(tmpbGetData, 0, tmpbGetData.length);
		    					}
		    	    		}
	                	
		    	    		// Rescan the shortened buffer from its start.
		    	    		ifContinue = true;
		    	    		break;
	                	}
	                }
	            }	
			}
		} while (ifContinue);
	}
	
	/**
	 * Stores the status at once, so timers and guards see it, and notifies later on the main
	 * thread; the callback reads the field when it runs, not the value passed here.
	 */
	private void setConnectionStatusChanged(int connectionStatus) {
		mConnectionStatus = connectionStatus;
        new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(null);
		    	if (mListener != null) {
		    		mListener.onSpinningBikeConnectionStatusChanged(mConnectionStatus);
		    	}
		    	// The background-disconnect listener fires only for Error and only when this
		    	// app's package is not the top task.
		    	if (mConnectionStatus == ADSpinningBikeConnectionStatus.Error && !isApplicationActive() &&
		    			mBackgroundDisconnectListener != null) {
		    		mBackgroundDisconnectListener.onSpinningBikeBackgroundDisconnect();
		    	}
		    }
		    
		}.execute((Void) null, (Void) null, (Void) null);
	}
	
	/**
	 * Status values: Stop, Start, Pause. Side effects run before mSpinningBikeStatus
	 * changes, so onSpinningBikeStatusStop still sees the last sport values.
	 */
	private void setSpinningBikeStatus(int spinningBikeStatus) {
		// Start covers both a fresh start and a resume; both reset mStartTime, while
		// mBeforePauseRunningSeconds keeps the earlier running time.
		if (spinningBikeStatus == ADSpinningBikeStatus.Start) {
			mToSendAskSportData = true;
			
			// 開始時記錄時間, 之後用來算運動時間
			mStartTime = new Date();
			
			// A belt reader is made only when none exists, e.g. when a headset plug-in has not
			// already created one.
			if (mHeartRateSensorType == 1 &&
					mHeartRateReader == null) {
				mHeartRateReader = new ADHeartRateReader();
				mHeartRateReader.setActionListener(mHeartRateReaderListener);
			}
		} else if (spinningBikeStatus == ADSpinningBikeStatus.Pause) {
			
			// Requires a prior Start, since mStartTime is set only there. Elapsed seconds are
			// truncated and banked, and on resume mStartTime restarts, so running time excludes
			// pauses.
			Date nowTime = new Date();
			// Example: started 125.7 s ago, 125 s are banked and the 0.7 s is dropped.
			long duration = nowTime.getTime() - mStartTime.getTime();
			
			long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
			mBeforePauseRunningSeconds += diffSeconds;
			
			// Speeds are zeroed for the paused display; the half-second timer does nothing outside
			// Start.
			mSportData.mSpeed = 0;
			mSportData.mSpeedRpm = 0;
			mSportData.mCrankRpm = 0;
		} else if (spinningBikeStatus == ADSpinningBikeStatus.Stop) {
			// Stop ends the belt reader even with the headset still in; the next Start creates a
			// new one.
			if (mHeartRateReader != null) {
				mHeartRateReader.interrupt();
				mHeartRateReader = null;
			}
			
			onSpinningBikeStatusStop();
		}
		
		// Set after the side effects; listeners hear of the new status on the main thread.
		mSpinningBikeStatus = spinningBikeStatus;
        new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(null);
		        if (mListener != null) {
		        	mListener.onSpinningBikeStatusChanged(mSpinningBikeStatus);
		        }
		    }
		    
		}.execute((Void) null, (Void) null, (Void) null);
	}
	
	/**
	 * Resets the per-workout sums and, if the pulse had reached the target, sends the owed
	 * LowerThanTarget callback. updateWorkoutSummary runs last and reads mSportData, whose time,
	 * calories and distance still hold their final values because only the speeds are zeroed here.
	 */
	private void onSpinningBikeStatusStop() {
		mSportData.mSpeed = 0;
		mSportData.mSpeedRpm = 0;
		mSportData.mCrankRpm = 0;
		
		mToSendAskSportData = false;
		
		mHrStepOneReminded = false;
		if (mHrStepTwoRemindedTime != null) {
			mHrStepTwoRemindedTime = null;
			invokeListenerVoidMethod("onSpinningBikePlusLowerThanTarget");
		}
		
		mSumCalories = 0;
		mSumDistance = 0;
		mBeforePauseRunningSeconds = 0;
		
		updateWorkoutSummary();
	}
	
	/**
	 * Turns final display values into totals. A zero target field means that value counted up and
	 * is copied; otherwise it counted down, so the amount done is target minus remaining. Example:
	 * a 20-minute target with 05:30 left gives 1200 - 330 = 870 s, i.e. 14:30. The end time is
	 * start plus that duration. Nothing happens before the first start.
	 */
	private void updateWorkoutSummary() {
		if (mTarget != null) {
			if (mTarget.mMinute == 0) {
				mWorkoutSummary.mMinute = mSportData.mMinute;
				mWorkoutSummary.mSecond = mSportData.mSecond;
			} else {
				int totalSec = mTarget.mMinute * 60;
				int currentSec = mSportData.mMinute * 60 + mSportData.mSecond;
				int minusSec = totalSec - currentSec;
				mWorkoutSummary.mMinute = minusSec / 60;
				mWorkoutSummary.mSecond = minusSec - mWorkoutSummary.mMinute * 60;
			}
			
			Calendar calendar = Calendar.getInstance();
			// recordStartTime runs in every start path right after the target is set, so the start
			// time exists whenever mTarget does.
			calendar.setTime(mWorkoutSummary.mStartTime);
			calendar.add(Calendar.SECOND, mWorkoutSummary.mMinute * 60 + mWorkoutSummary.mSecond);
			mWorkoutSummary.mEndTime = calendar.getTime();
			
			if (mTarget.mCalories == 0) {
				mWorkoutSummary.mCalories = mSportData.mCalories;
			} else {
				mWorkoutSummary.mCalories = mTarget.mCalories - mSportData.mCalories;
			}
			
			if (mTarget.mDistance == 0) {
				mWorkoutSummary.mDistance = mSportData.mDistance;
			} else {
				mWorkoutSummary.mDistance = mTarget.mDistance - mSportData.mDistance;
			}
			
			mWorkoutSummary.mDistanceUnit = mTarget.mDistanceUnit;
			
			// Example: 14:30 is 870 / 3600 ≈ 0.2417 h, and 5 units of distance over it give about
			// 20.7 per hour; a zero duration gives 0.
			float hrs = (mWorkoutSummary.mMinute * 60.0f + mWorkoutSummary.mSecond) / 60.0f / 60.0f;
			
			if (hrs == 0) {
				mWorkoutSummary.mAverageSpeed = 0;
			} else {
				mWorkoutSummary.mAverageSpeed = mWorkoutSummary.mDistance / hrs;
			}
		}
	}
	
	/**
	 * Belt readings go straight into the live data; B2 frames leave mPulse alone while the sensor
	 * type is 1.
	 */
	ADHeartRateReaderListener mHeartRateReaderListener = new ADHeartRateReaderListener() {
		public void onUpdateHeartRate(int heartrate) {
			mSportData.mPulse = heartrate;
		}
	};
	
	/**
	 * Checks the first checkSize(data) bytes: the last of them must equal the low byte of the sum
	 * of the rest. A header-less array, or one shorter than the length found, returns false.
	 */
	public static boolean compareChecksum(byte[] data){
		boolean ifValidate = false;
		
		int datalength = checkSize(data);
		
		if (data.length >= datalength && datalength > 0) {
			byte[] frame = new byte[datalength];
			
			System.arraycopy(data, 0, frame, 0, datalength);
			
			// Byte addition wraps, so the sum is already modulo 256; e.g. 0xF0 + 0x20 wraps to
			// 0x10.
			byte checksum = 0;
			for (int i = 0; i < datalength - 1; i++)
				checksum += frame[i];

			// Both sides are compared as two-digit uppercase hex strings, which are equal exactly
			// when the bytes are.
			if (ByteToHexString(checksum).equals(ByteToHexString(frame[datalength - 1])))
				ifValidate = true;
			
			return ifValidate;
		}
		
		return ifValidate;
	}
	
	/**
	 * Formats the unsigned value as two uppercase hex digits; e.g. -16 gives "F0" and 5 gives
	 * "05".
	 */
	private static String ByteToHexString(byte value) {
		int unsignedValue = value & 0xff;
		String hex = Integer.toHexString(unsignedValue);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return hex.toUpperCase();
	}
	
	/**
	 * Widens each byte to 0..255 so header and checksum tests can use unsigned constants; e.g. -16
	 * becomes 240.
	 */
	public static int[] byteArrayToIntArray(byte[] b) {
		   int size = b.length;
		   int[] ia = new int[size];
		   for (int i=0; i<ia.length; i++) {
		   ia[i] = 0xFF & b[i];
		   }
		   return ia;
	}
	
	/**
	 * Validates one frame and applies it, returning true whenever the header and checksum pass,
	 * whatever the type. Frames under 5 bytes, with a wrong header or with a bad checksum return
	 * false and change nothing. B0 carries the ids, B1 the wheel size, B5 the hand-pulse flag and
	 * handshake end, B2 sport data; other types in range are accepted with no effect.
	 */
	public boolean verificationMessage(byte[] incomingMessage){
        int[] int_data;
        
        if (incomingMessage != null) {
            int_data = byteArrayToIntArray(incomingMessage);
            
            int msgLength = int_data.length;
            
            // 檢查長度
            if (msgLength >= 5 && int_data[0] == 0xF0 && int_data[1] >= 0xB0 && int_data[1] <= 0xB9) {
                int verifyCheckSum = 0; //verify checksum
                
                verifyCheckSum += int_data[0];
                verifyCheckSum += int_data[1];
                
                for (int i = 2; i < msgLength - 1; i++) {
                    verifyCheckSum += int_data[i];
                }
                
                // Example: F0 B1 01 02 sum to 240 + 177 + 1 + 2 = 420, and 420 & 0xFF = 164
                // (0xA4), which the last byte must equal.
                verifyCheckSum = verifyCheckSum & 0x000000FF;
                
                int messageCheckSum = int_data[msgLength - 1];
                
                if (verifyCheckSum == messageCheckSum) { //檢查checksum
                    if (int_data[1] == 0xB0) {
                        // Ids are taken only while handshaking (Opening). They are stored as two
                        // lowercase hex digits and then put into every command by
                        // generateCompleteCommand.
                        if (mConnectionStatus == ADSpinningBikeConnectionStatus.Opening) {
                            // For example a byte of 12 is stored as "0c".
                            mClientId = String.format("%02x", int_data[2]);
                            mMeterId = String.format("%02x", int_data[3]);
                           
                            // Only this meter id is accepted; getLogo runs first and calls the
                            // listener directly, not through AsyncTask.
                            if (mMeterId.equals("c8")) {
                                getLogo();
                                mCanSendCommand = true;
                            } else {
                            	// IdError leaves mCanSendCommand false, so the bike can never be
                            	// started on this meter.
                            	setConnectionStatusChanged(ADSpinningBikeConnectionStatus.IdError); // disconnected as a result of non supported meter
                            }
                        }
                        
                    } else if (int_data[1] == 0xB1) {
                    	// Byte 4 counts hundreds and byte 5 units, in tenths; e.g. 2 and 6 give
                    	// (200 + 6) / 10 = 20.6. A nonzero value moves the handshake from A1 to
                    	// A5.
                    	mSportData.mWheel = (int_data[4] * 100 + int_data[5]) / 10.0f;
                        
                    } else if (int_data[1] == 0xB5) {
                        // Hand pulse is on only when byte 4 equals 1. Open marks the handshake
                        // as done, so the command timer switches to A2/A0.
                        mIsHandPulseEnable = (int_data[4] == 1 ? true : false);
                        updateHeartRateMode();
                        
                        setConnectionStatusChanged(ADSpinningBikeConnectionStatus.Open);
                        
                    } else if(int_data[1] == 0xB2) {
                    	
                    	// With the belt (type 1) the reader owns mPulse; otherwise bytes 16 and 17
                    	// give it as hundreds and units, e.g. 1 and 25 give 125.
                    	if (mHeartRateSensorType != 1) {
	                        mSportData.mPulse = int_data[16] * 100 + int_data[17];
                    	}
                        
						// In Pause or Stop the frame is still forwarded to the listener below, but
						// time, speed and reminders are not updated.
						if (mSpinningBikeStatus == ADSpinningBikeStatus.Start) {
							if (mTarget.mPulse > 0) {
								// Example with target 150: pulse 141..149 is the step-one band,
								// 150 and up starts the step-two clock, and 140 or less, once
								// either reminder fired, clears both and sends
								// LowerThanTargetMinus10.
								int hrStepOnePulse = mTarget.mPulse - 10;
								if (mSportData.mPulse > hrStepOnePulse &&
									mSportData.mPulse < mTarget.mPulse) {
									if (mHrStepOneReminded == false) {
										mHrStepOneReminded = true;
										
										invokeListenerVoidMethod("onSpinningBikePlusExceedTargetMinus10");
									}
									if (mHrStepTwoRemindedTime != null) {
										mHrStepTwoRemindedTime = null;
										invokeListenerVoidMethod("onSpinningBikePlusLowerThanTarget");
									}
								} else if (mSportData.mPulse >= mTarget.mPulse) {
									// mHrStepTwoRemindedTime marks when the pulse first reached
									// the target. It stays set while the pulse stays at or above
									// it and is cleared when it falls below the target.
									if (mHrStepTwoRemindedTime == null) {
										mHrStepTwoRemindedTime = new Date();
										
										invokeListenerVoidMethod("onSpinningBikePlusExceedTarget");
									}
								} else if (mSportData.mPulse <= hrStepOnePulse &&
										(mHrStepOneReminded || mHrStepTwoRemindedTime != null)) {
									mHrStepOneReminded = false;
									if (mHrStepTwoRemindedTime != null) {
										mHrStepTwoRemindedTime = null;
										invokeListenerVoidMethod("onSpinningBikePlusLowerThanTarget");
									}
									
									invokeListenerVoidMethod("onSpinningBikePlusLowerThanTargetMinus10");
								}
							}
							
							// Time comes from the clock plus banked seconds, the same way as in
							// TimeChangeTimerTask.
							Date nowTime = new Date();
							long duration = nowTime.getTime() - mStartTime.getTime();
							
							//精確到秒的運動時間
							long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
							diffSeconds += mBeforePauseRunningSeconds;
							
							if (mTarget.mMinute > 0) {
								//運動時間一到就馬上停止.
								int backCount = (int) (mTarget.mMinute * 60 - diffSeconds);
								//設定時間精確到秒
								if (backCount <= 0) {
									mSportData.mMinute = 0;
									mSportData.mSecond = 0;
									
									setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
								} else {
									mSportData.mMinute = backCount/60;
									mSportData.mSecond = backCount%60;
								}
							} else {
								mSportData.mMinute = (int) (diffSeconds / 60);
								mSportData.mSecond = (int) (diffSeconds % 60);
							}
							
							//設定實際速度(km/hr 或 mile/hr)
							float speedRpm = (int_data[8] * 100 + int_data[9]) / ADSportData.mGearRatio;
							mSportData.mSpeedRpm = Math.round(speedRpm);
							// Same hundreds-and-units layout from bytes 10 and 11, without
							// gearing.
							mSportData.mCrankRpm = int_data[10] * 100 + int_data[11];	
							
							//輪徑(英吋)換算成周長(公分), 乘上每分鐘轉速算出每小時移動距離
							mSportData.mSpeed = (mSportData.mWheel * 2.54f * 3.14159f * speedRpm * 60.0f) / 100000.0f /
															(mTarget.mDistanceUnit == ADDistanceUnit.Km ? 1.0f : 1.609f);
	
							
							//心率超過目標達300秒則停止運動
							if (mTarget.mPulse > 0 && mHrStepTwoRemindedTime != null) {
								duration = new Date().getTime() - mHrStepTwoRemindedTime.getTime();
								long sec = TimeUnit.MILLISECONDS.toSeconds(duration);

								if (sec >= 300) {
									setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
								}
							}
						}
						
						 // Posted for every B2 frame in any workout state; the clone is taken when
						 // onPostExecute runs, not when the frame arrived.
						 new AsyncTask<Void, Void, Void>() {
								
								@Override
								protected Void doInBackground(Void... params) {
									return null;
								}
								
							    protected void onPostExecute(Void result) {
							    	super.onPostExecute(null);
							    	
							    	if (mListener != null) {
							    		try {
											mListener.onSpinningBikeDidReceiveSportData((ADSportData)mSportData.clone());
				    					} catch (CloneNotSupportedException e) {
											e.printStackTrace();
										}
									}
							    }
							    
							}.execute((Void) null, (Void) null, (Void) null);
                    }
                    
                    // True marks a well-formed frame even of a type with no handler, so
                    // processReceiveData removes it from the buffer.
                    return true;
                }
            }
        }
        
        return false;
    }
	
	/**
	 * Treats a headset plug as belt presence, with state extra 1 meaning plugged. With sensor type
	 * 1 it starts a reader on plug and stops it, zeroing the pulse, on unplug. Registered only on
	 * the two Bluetooth paths.
	 */
	private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 
	         if (android.content.Intent.ACTION_HEADSET_PLUG.equals(action)) {
	        	 int state = intent.getIntExtra("state", 0);
	        	 if (state == 1) { // plugged
	        		 mIsHeartRateBeltEnable = true;
	        		 
	        		 // The reader is created here even outside a workout, unlike
	        		 // setSpinningBikeStatus, which does it at Start.
	        		 if (mHeartRateSensorType == 1 &&
	        				 mHeartRateReader == null) {
	        			 mHeartRateReader = new ADHeartRateReader();
	        			 mHeartRateReader.setActionListener(mHeartRateReaderListener);
	        		 }
	        	 } else {
	        		 mIsHeartRateBeltEnable = false;
	        		 
	        		 if (mHeartRateSensorType == 1 &&
	        				 mHeartRateReader != null) {
	        			 mHeartRateReader.interrupt();
	        			 mHeartRateReader = null;
	        			 mSportData.mPulse = 0;
	        		 }
	        	 }
	        	 
	        	 updateHeartRateMode();
	         }
		}
	};
	
	private void sendConnectCheck() {
		byte[] data = generateCompleteCommand("A0", null);
		sendCommand(data);
	}
	
	private void sendAskWheel(){
		byte[] data = generateCompleteCommand("A1", null);
		sendCommand(data);
	}
	
	private void sendAskPulseOnOrOff(){
		byte[] data = generateCompleteCommand("A5", null);
		sendCommand(data);
	}
	
	private void sendAskSportData(){
		byte[] data = generateCompleteCommand("A2", null);
		sendCommand(data);
	}
	
	/**
	 * ComWire writes straight to the adapter, dropping the data when none is set; the other
	 * interfaces broadcast to the service, which needs mApplicationContext from
	 * connectSpinningBike.
	 */
	private void sendCommand(byte[] data){
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			if (mComWireAdapter != null) {
				mComWireAdapter.write(data);
			}
		} else {	
			Intent intent = new Intent(ADBluetoothService.SEND);
			intent.putExtra(ADBluetoothService.SEND,data);
			
			mApplicationContext.sendBroadcast(intent);
		}
	}

	/**
	 * Runs every second. During handshake (Opening) it sends A0 until B0 arrives, then A1 until
	 * the wheel is known, then A5 until B5 sets Open. After that it sends A2 while a workout
	 * is running or paused, and A0 otherwise.
	 */
	private class CommandTimerTask extends TimerTask {
		public void run() {
			// In any other status, such as IdError, Closed or Error, the tick sends nothing.
			if (mConnectionStatus == ADSpinningBikeConnectionStatus.Opening) { // 準備交握
				if (mCanSendCommand) {
					// A wheel size of 0 means no B1 reply has arrived, so A1 is repeated every
					// second.
					if (mSportData.mWheel == 0)
						
						sendAskWheel();
					else {
						sendAskPulseOnOrOff();
					}
				} else {
					sendConnectCheck();
				}
			} else if (mConnectionStatus == ADSpinningBikeConnectionStatus.Open) { // 交握完成
				if (mToSendAskSportData) {
					sendAskSportData();
				} else {
					sendConnectCheck();
				}
			}
		}
	}
	
	/**
	 * Half-second ticker, run on the Timer's own thread, that updates time, calories and distance
	 * while Start and stops the workout when any set target is reached. It notifies the listener
	 * only when the shown minute or second changes.
	 */
	private class TimeChangeTimerTask extends TimerTask {
		public void run() {
			if (mSpinningBikeStatus == ADSpinningBikeStatus.Start) { // 開始運動
				Date nowTime = new Date();
				long duration = nowTime.getTime() - mStartTime.getTime();
				
				// Same clock-plus-banked-seconds time as the B2 path; whichever runs later leaves
				// its values.
				int diffSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
				diffSeconds += mBeforePauseRunningSeconds;
				
				int oldMinute = mSportData.mMinute;
				int oldSecond = mSportData.mSecond;
				if (mTarget.mMinute > 0) {
					//運動時間一到就馬上停止.
					int backCount = mTarget.mMinute * 60 - diffSeconds;
					if (backCount <= 0) {
						mSportData.mMinute = 0;
						mSportData.mSecond = 0;
						
						setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
					} else {
						mSportData.mMinute = backCount/60;
						mSportData.mSecond = backCount%60;
					}
				} else {
					mSportData.mMinute = diffSeconds / 60;
					mSportData.mSecond = diffSeconds % 60;
				}
				
				//設定消耗卡路里, 每0.5秒更新一次
				mSumCalories += mSportData.mSpeed * 0.38f * 0.5f / 60.0f;
				if (mTarget.mCalories > 0) {
					// With a calorie target the display counts down and truncates; e.g. 100 - 37.8
					// shows 62.
					float calorie = mTarget.mCalories - mSumCalories;
					if (calorie <= 0) {
						mSportData.mCalories = 0;
						
						setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
					} else {
						mSportData.mCalories = (int)calorie;
					}
				} else {

					mSportData.mCalories = (int)mSumCalories;
				}
				
				//設定實際運動里程數
				
				mSumDistance += (mSportData.mSpeed/3600 * 0.5f);
				if (mTarget.mDistance > 0) {
				
					float dis = mTarget.mDistance - mSumDistance;
					if (dis <= 0) {
						mSportData.mDistance = 0;
						
						setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
					} else {
						mSportData.mDistance = dis;        
					}
				} else {
					mSportData.mDistance = mSumDistance;
				}
				
				// Calories and distance change on every tick but are only sent along with a
				// visible time change.
				if (oldMinute != mSportData.mMinute || oldSecond != mSportData.mSecond) {
					 new AsyncTask<Void, Void, Void>() {
							
							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}
							
						    protected void onPostExecute(Void result) {
						    	super.onPostExecute(null);
						    	
						    	if (mListener != null) {
						    		try {
						    			
										mListener.onSpinningBikeDidReceiveSportData((ADSportData)mSportData.clone());
			    					} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
								}
						    }
						    
						}.execute((Void) null, (Void) null, (Void) null);
				}
			}
		}
	}
	
	/**
	 * STATUS extras hold ADBluetoothServiceStatus values, mapped onto this class's connection
	 * statuses; values other than Opening, Open and Error are ignored.
	 */
	private class StatusBroadcastReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(ADBluetoothService.STATUS))
	        {
		    	int status = intent.getIntExtra(ADBluetoothService.STATUS, 0);
		    	switch (status) {
		    	case ADBluetoothServiceStatus.Opening: // connected
		    		setConnectionStatusChanged(ADSpinningBikeConnectionStatus.Opening);
		    		break;
		    	
		    	case ADBluetoothServiceStatus.Open: // connection built
		    		// Ids go back to "00", so commands sent before the next B0 carry "00".
		    		mClientId = "00";
		            mMeterId = "00";
		            
		            // Timers are created only when null, so a repeated Open does not start a
		            // second set. closeConnectionWithoutNotification cancels and clears them.
		            if (mCommandTimer == null) {
		            	mCommandTimer = new Timer();
		            	// Both timers start at once, with delay 0.
		            	mCommandTimer.schedule(new CommandTimerTask(), 0, 1000);
		            }
		            
		            if (mTimeChangeTimer == null) {
		            	mTimeChangeTimer = new Timer();
		            	mTimeChangeTimer.schedule(new TimeChangeTimerTask(), 0, 500);
		            }
		            
		    		break;
		    	
		    	// Cleanup runs first and sets Closed silently; the listener is then told Error,
		    	// which may also fire the background-disconnect listener.
		    	case ADBluetoothServiceStatus.Error: // disconnected
		    		closeConnectionWithoutNotification();
		    		setConnectionStatusChanged(ADSpinningBikeConnectionStatus.Error);
		    		break;
		    	}
	        }
		}
	}
	
	/**
	 * Appends each RECEIVE payload to the buffer and parses it; intents with no payload are
	 * ignored.
	 */
	private class ReceiveBroadcastReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(ADBluetoothService.RECEIVE))
	        {
		    	byte[] receiveBytes = intent.getByteArrayExtra(ADBluetoothService.RECEIVE);
		    	
				if (receiveBytes != null) {
					//避免上一筆資料還沒處理完, 下一筆就進來修改緩衝區.
		    		synchronized (ADSpinningBikeController.class) {
			    		mReceiveData.append(receiveBytes, 0, receiveBytes.length);
			    		
			    		processReceiveData();
		    		}
				}
	        }
		}
	}
	
	/**
	 * Compares the package of the top task's top activity with this app's package, ignoring case;
	 * an empty task list gives false.
	 */
	private boolean isApplicationActive () {
        ActivityManager am = (ActivityManager) mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equalsIgnoreCase(mApplicationContext.getPackageName())) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Builds hex text "F0" + code + client id + meter id + optional extra hex, turns it into bytes
	 * and appends the low 8 bits of their sum. E.g. A0 with ids 00 gives F0 A0 00 00 90, since 240
	 * + 160 = 400 and 400 & 0xFF = 144 = 0x90. A null code returns null.
	 */
	private byte[] generateCompleteCommand (String message, String otherData) {
		byte[] newBytes = null;

		if (message != null) {
			String firstPartCommand = "";
			if (otherData != null) {

				firstPartCommand = "F0" + message + mClientId + mMeterId + otherData;
			}else
			firstPartCommand = "F0" + message + mClientId + mMeterId;
			byte [] bytes = hexToBytes(firstPartCommand);
        
			if (bytes != null && bytes.length > 0) {
		
				int checkSum = 0;
				for (int i = 0; i < bytes.length; i++) {
					// Bytes are signed here, but the low 8 bits of the sum match the unsigned sum:
					// -16 + -96 = -112, and -112 & 0xFF = 144.
					checkSum += bytes[i];
				}
				checkSum = checkSum & 0xFF;
            
				newBytes = new byte[bytes.length + 1];
				System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
				
				System.arraycopy(new byte[] {(byte)checkSum}, 0, newBytes, bytes.length, 1);
			}
		}

		return newBytes;
	}
	
	/**
	 * Reads two hex digits per byte, high nibble first; e.g. "A5" is 10 × 16 + 5 = 165, stored as
	 * 165 - 256 = -91. An odd final digit is dropped by the halving.
	 */
	private static byte[] hexToBytes(String hexString) {
		char[] hex = hexString.toCharArray();

		int length = hex.length / 2;
		byte[] rawData = new byte[length];

		for (int i = 0; i < length; i++) {
			int high = Character.digit(hex[i * 2], 16);
			int low = Character.digit(hex[i * 2 + 1], 16);
			int value = (high << 4) | low;

			if (value > 127)
				value -= 256;

			rawData[i] = (byte) value;
		}

		return rawData;
	}
	
	/**
	 * The adapter must be non-null. Setting it resets connection status to NotOpen and bike status to Stop.
	 */
	public void setComWireAdapter(ADComWireAdapter adapter) {
		// The adapter is handed this controller before the statuses are reset.
		mComWireAdapter = adapter;
		mComWireAdapter.setFunction(this);
		
		afterSettingServiceInterface();
	}
	
	/**
	 * Acts only while ComWire is selected; the adapter is dropped, so setComWireAdapter must run
	 * again before the next wire connect.
	 */
	public void disconnectComWireAdapter() {
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			if (mComWireAdapter != null) {
				mComWireAdapter.disconnect();
				mComWireAdapter = null;
			}
		}
	}
	
	/**
	 * Resets both statuses directly, with no listener call.
	 */
	private void afterSettingServiceInterface () {
		mConnectionStatus = ADSpinningBikeConnectionStatus.NotOpen;
		mSpinningBikeStatus = ADSpinningBikeStatus.Stop;
    }
	
	/**
	 * closeConnectionWithoutNotification picks its cleanup branch from this field, so changing it
	 * while connected changes which cleanup runs.
	 */
	public void setServiceInterface(ServiceInterface si) {
		mServiceInterface = si;
	}
	
	public ServiceInterface getServiceInterface() {
		return mServiceInterface;
	}
	
	public boolean isComWire () {
		return (mServiceInterface == ServiceInterface.ServiceInterfaceComWire);
	}
	
	/**
	 * Wire start and stop both check the adapter's own state first: start only from Pending, stop
	 * only from Open or Opening.
	 */
	public void startComwireComm () {
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			if (mComWireAdapter != null) {
				if (getServiceState() == ADBluetoothServiceStatus.Pending) {
					mComWireAdapter.startComwireComm();
				}
			}
		}
	}
	
	public void stopComwireComm () {
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			if (mComWireAdapter != null) {
				if (getServiceState() == ADBluetoothServiceStatus.Open ||
						getServiceState() == ADBluetoothServiceStatus.Opening) {
					mComWireAdapter.stopComwireComm();
				}
			}
		}
	}
	
	/**
	 * The Bluetooth paths count as set up once connectSpinningBike has made the service intent;
	 * close clears it.
	 */
	public boolean isServiceInterfaceInited () {
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			return (mComWireAdapter != null);
		} else {
			return (mServiceIntent != null);
		}
	}
	
	/**
	 * Only the wire adapter reports a state; the Bluetooth paths and a missing adapter give 0.
	 */
	public int getServiceState () {
		if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			if (mComWireAdapter != null) {
				return mComWireAdapter.getState();
			}
			
			return 0;
		} else {
			return 0;
		}
	}
	
	/**
	 * Timers are cancelled first so no tick reads state while it is being reset. Sets Closed
	 * without telling listeners.
	 */
	public void closeConnectionWithoutNotification () {
		if (mCommandTimer != null) {
			mCommandTimer.cancel();
			mCommandTimer = null;
        }
		
		if (mTimeChangeTimer != null) {
			mTimeChangeTimer.cancel();
			mTimeChangeTimer = null;
        }
		
		if (mHeartRateReader != null) {
			mHeartRateReader.interrupt();
			mHeartRateReader = null;
		}
		
		mConnectionStatus = ADSpinningBikeConnectionStatus.Closed;
		
		// The link's receivers go with it, so the next connect registers them once; after an
		// earlier close they are gone already.
		try {
			mApplicationContext.unregisterReceiver(mStatusBroadcastReceiver);
			mApplicationContext.unregisterReceiver(mReceiveBroadcastReceiver);
			if (mServiceInterface != ServiceInterface.ServiceInterfaceComWire)
				mApplicationContext.unregisterReceiver(mHeadsetPlugReceiver);
		} catch (IllegalArgumentException e) {
		}
		
		// Both Bluetooth paths stop the started service and the LE service by class.
		if (mServiceInterface == ServiceInterface.ServiceInterfaceBluetooth
				|| mServiceInterface == ServiceInterface.ServiceInterfaceBluetooth_LE) {
			if (mServiceIntent != null) {
				mApplicationContext.stopService(mServiceIntent);
			}
			Intent intent = new Intent(mApplicationContext, LeService.class); //LE API
			mApplicationContext.stopService(intent);
			
			mServiceIntent = null;
		} else if (mServiceInterface == ServiceInterface.ServiceInterfaceComWire) {
			disconnectComWireAdapter();
		}
		
		// Stop bookkeeping runs before the status is forced to Stop, so the summary uses the last
		// values and any owed LowerThanTarget callback is sent; the status listener is not called.
		onSpinningBikeStatusStop();
		
		mSpinningBikeStatus = ADSpinningBikeStatus.Stop;
		// Fresh sport data comes after the summary is built, and mCanSendCommand false blocks
		// start until the next accepted B0.
		mSportData = new ADSportData();
		mCanSendCommand = false;
		mToSendAskSportData = false;
	}
	
	/**
	 * Acts only while connected or handshaking (Opening or Open), and listeners are told Closed.
	 */
	public void closeConnection () {
		if (mConnectionStatus == ADSpinningBikeConnectionStatus.Opening || mConnectionStatus == ADSpinningBikeConnectionStatus.Open) {
			closeConnectionWithoutNotification();
			
			setConnectionStatusChanged(ADSpinningBikeConnectionStatus.Closed);
		}
	}
	
	/**
	 * Stores a clamped clone of target: minutes 0..99, distance 0..99, calories 0..999, with pulse
	 * and unit kept. E.g. minute 120 becomes 99 and calories -5 becomes 0. If cloning fails, the
	 * error is printed and the earlier target stays.
	 */
	private void sendSportSetData(ADTarget target) {
        try {
        	if (target != null) {
        		mTarget = (ADTarget) target.clone();
        		
        		if (mTarget.mMinute < 0)
        			mTarget.mMinute = 0;
        		else if (mTarget.mMinute > 99)
        			mTarget.mMinute = 99;
        		
        		if (mTarget.mDistance < 0)
        			mTarget.mDistance = 0;
        		else if (mTarget.mDistance > 99)
        			mTarget.mDistance = 99;
        		
        		if (mTarget.mCalories < 0)
        			mTarget.mCalories = 0;
        		else if (mTarget.mCalories > 999)
        			mTarget.mCalories = 999;
        	}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
    }

	private void recordStartTime() {
		// 記錄開始時間
		mWorkoutSummary.mStartTime = new Date();
	}
	
	/**
	 * Only the unit is set on a new ADTarget. Allowed only after the handshake and while stopped;
	 * the gear ratio is static on ADSportData and used by later B2 frames.
	 */
	public void quickStartWithDistanceUnit(int distanceUnit, float gearRatio) {
		if (mCanSendCommand && mSpinningBikeStatus == ADSpinningBikeStatus.Stop) {
			ADSportData.mGearRatio = gearRatio;
			
        	ADTarget target = new ADTarget();
			target.mDistanceUnit = distanceUnit;
			sendSportSetData(target);
			
			recordStartTime();
			
			setSpinningBikeStatus(ADSpinningBikeStatus.Start);
		}
	}
	
	/**
	 * Each nonzero target counts down and stops the workout when reached.
	 */
	public void start(int minute, float distance, int distanceUnit, int calories, float gearRatio) {
		if (mCanSendCommand && mSpinningBikeStatus == ADSpinningBikeStatus.Stop) {
			ADSportData.mGearRatio = gearRatio;
			
        	ADTarget target = new ADTarget();
			target.mMinute = minute;
			target.mDistance = distance;
			target.mDistanceUnit = distanceUnit;
			target.mCalories = calories;
			sendSportSetData(target);
			
			recordStartTime();
			
			setSpinningBikeStatus(ADSpinningBikeStatus.Start);
		}
	}
	
	/**
	 * Sets time and pulse targets only; a positive pulse turns on the reminder bands and the stop
	 * after 300 s at or above the target in B2 handling.
	 */
	public void start(int minute, int pulse, int distanceUnit, float gearRatio) {
		if (mCanSendCommand && mSpinningBikeStatus == ADSpinningBikeStatus.Stop) {
			ADSportData.mGearRatio = gearRatio;
			
			ADTarget target = new ADTarget();
			target.mMinute = minute;
			target.mPulse = pulse;
			target.mDistanceUnit = distanceUnit;
			sendSportSetData(target);
			
			recordStartTime();
			
			setSpinningBikeStatus(ADSpinningBikeStatus.Start);
		}
	}
	
	public void pause() {
		if (mCanSendCommand && mSpinningBikeStatus == ADSpinningBikeStatus.Start) {
			setSpinningBikeStatus(ADSpinningBikeStatus.Pause);
		}
	}
	
	public void resumeStart() {
		if (mCanSendCommand && mSpinningBikeStatus == ADSpinningBikeStatus.Pause) {
			setSpinningBikeStatus(ADSpinningBikeStatus.Start);
		}
	}
	
	/**
	 * Allowed from Start or Pause.
	 */
	public void stop() {
		if (mCanSendCommand && mSpinningBikeStatus != ADSpinningBikeStatus.Stop) {
			setSpinningBikeStatus(ADSpinningBikeStatus.Stop);
		}
	}
	
	/**
	 * Returns a clone; before the first start mTarget is null, the exception is caught and null is
	 * returned.
	 */
	public ADTarget getTarget() {
		ADTarget result = null;
		try {
			result = (ADTarget) mTarget.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public ADSportData getSportData() {
		ADSportData result = null;
		try {
			result = (ADSportData) mSportData.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Looks up logo.plist by client id, then by meter id, and resolves the name as a drawable in
	 * com.cynovia.spinningbike. Any exception or missing entry falls through to reporting 0.
	 */
	private void getLogo() {
		AssetManager assetManager = mApplicationContext.getAssets();
     
        InputStream inputStream = null;
        try
        {
    		inputStream = assetManager.open("logo.plist");
    		
    	    NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(inputStream);
    	    if (rootDict != null) {
    	        NSDictionary clientIdDict = (NSDictionary) rootDict.objectForKey(mClientId);
    	        if (clientIdDict != null) {
	    	        String logoName = clientIdDict.objectForKey(mMeterId).toString();
	    	        
	    	        if (logoName != null && logoName.length() > 0) {
		    	        // getIdentifier returns 0 when no such drawable exists, and that 0 is then
		    	        // reported as the logo.
		    	        int resId = mApplicationContext.getResources().getIdentifier(logoName, "drawable", "com.cynovia.spinningbike");
		    	        mLogoresourceId = resId;
		    	        if (mListener != null) {
		    	        	mListener.onSpinningBikeDidReceiveLogo(resId);
		    	        }
	
		    	        return;
	    	        }
    	        }
    	    }
        } catch (IOException e) {
            e.printStackTrace();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (inputStream != null) {
        		try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        }
        
        if (mListener != null) {
        	mListener.onSpinningBikeDidReceiveLogo(0);
        }
	}
	
	/**
	 * Two lowercase hex digits, "00" before the handshake.
	 */
	public String getmClientId() {
		return mClientId;
	}

	public String getmMeterId() {
		return mMeterId;
	}
}
