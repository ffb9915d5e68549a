/*
 * Runs an Android service that carries bytes between app broadcasts and a device, over a classic
 * RFCOMM socket or over BLE through a bound LeService, depending on the controller's
 * mServiceInterface. Outgoing data arrives as SEND broadcasts and goes either to
 * ConnectThread.write or to writeLe. writeLe splits it into GattTransactions on mQueue, which
 * calls back onTransact one at a time and is advanced by the GATT callbacks calling onConsumed.
 * Incoming data leaves as RECEIVE broadcasts, and link state leaves as STATUS broadcasts carrying
 * ADBluetoothServiceStatus codes. The static mDevice and myContext must be set before an LE start.
 */
package com.cynovia.spinningbike.api;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.issc.Bluebit;
import com.issc.gatt.Gatt;
import com.issc.gatt.GattCharacteristic;
import com.issc.gatt.GattDescriptor;
import com.issc.gatt.GattService;
import com.issc.impl.GattTransaction;
import com.issc.impl.LeService;
import com.issc.reliableburst.ReliableBurstData;
import com.issc.util.TransactionQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

public class ADBluetoothService extends Service implements TransactionQueue.Consumer<GattTransaction> {

	private final static String TAG = ADBluetoothService.class.getSimpleName();
	/**
	 * Service record UUID used to create the RFCOMM socket in both branches of the ConnectThread
	 * constructor.
	 */
	private static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Target of every LE call; GATT connection events for any other address are ignored.
	 */
	public static BluetoothDevice mDevice;
	/**
	 * Gates the Error broadcast in onDisconnected; cleared at the start of each onStartCommand and
	 * set once LE setup has been queued.
	 */
	public static boolean reportLeDisconnect=false;
	
	/**
	 * Null means no classic link; onStartCommand only creates a thread while this is null.
	 */
	private ConnectThread mConnectThread = null;


  	/**
  	 * Each action string is also used as the extra key inside its own intent.
  	 */
  	static final String SEND		= "com.cynovia.BluetoothService.SEND";
  	static final String RECEIVE		= "com.cynovia.BluetoothService.RECEIVE";
  	static final String STATUS		= "com.cynovia.BluetoothService.STATUS";


	/**
	 * Registered for the SEND action in onCreate and unregistered in onDestroy.
	 */
	private SendBroadcastReceiver			mSendBroadcastReceiver = new SendBroadcastReceiver();

	/**
	 * Must be set before an LE start, because the LE service's intent and a reconnect use it.
	 */
	public static Context myContext = null;
	/**
	 * Null until SrvConnection.onServiceConnected runs, since bindService completes
	 * asynchronously.
	 */
	private LeService mService ;
	private SrvConnection mConn ;
	private Gatt.Listener mListener; 
	/**
	 * Serializes GATT operations and doubles as the lock for writeLe, read completions and
	 * didGetData.
	 */
	private TransactionQueue mQueue;
	/**
	 * Filled in by onDiscovered: notifications on mTransTx become RECEIVE broadcasts, and writeLe
	 * targets mTransRx.
	 */
	private GattCharacteristic mTransTx,mTransRx;
	
	
    /**
     * Supplies the chunk size for writeLe and the burst check in onDescriptorWrite; replaced when
     * a retried connection comes back up.
     */
    private ReliableBurstData transmit;
    private ReliableBurstData.ReliableBurstDataListener transmitListener;

    
	
	
	// Profiling code
	private int mSuccess = 0;
	private int mFail = 0;
	
	/**
	 * Set when a descriptor write fails authentication; while set, a disconnect triggers a
	 * reconnect and a connect rebuilds transmit.
	 */
	private boolean reTry=false;
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        
        IntentFilter filter;
        filter = new IntentFilter(SEND);
        ADSpinningBikeController.registerLinkReceiver(this, mSendBroadcastReceiver, filter);
        startForeground(0, null);
        
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;                //not support binder
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
    	reportLeDisconnect=false;
        Log.d(TAG, "onStartCommand()");	
		Log.e("SDS", "onStartCommand()"	);
      
		 
		
		// Any interface other than BLE takes the classic RFCOMM path.
		if(ADSpinningBikeController.mServiceInterface==ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth_LE)
		{
			Log.d("SDS", "ServiceInterfaceBluetooth_LE");
			broadcastStatus(ADBluetoothServiceStatus.Opening);
	        
	        Log.d("MM",  "QQQQ01");
	        // A repeated start lets go of the listener, binding and write thread of the one before.
	        releaseLeLink();
	        mQueue = new TransactionQueue(this);
	        mListener = new GattListener();
	        mConn = new SrvConnection();
	        bindService(new Intent(myContext,LeService.class),
	    				mConn, BIND_AUTO_CREATE);
	        transmit = new ReliableBurstData();
	        transmitListener = new ReliableBurstData.ReliableBurstDataListener() {				
	            @Override
	            public void onSendDataWithCharacteristic(ReliableBurstData reliableBurstData,
                                                         BluetoothGattCharacteristic transparentDataWriteChar) {
	            }};
	        transmit.setListener(transmitListener);
	        // writeLe posts its chunking onto this thread's looper, so SEND broadcasts return
	        // without waiting on the queue lock.
	        writeThread = new HandlerThread("writeThread");
	        writeThread.start();
	        writeHandler = new Handler(writeThread.getLooper());
	        Log.d("MM",  "QQQQ08");
	        // Open is broadcast once the bind has been requested, before LeService is bound or the
	        // device connects; later link loss arrives as Error from onDisconnected.
	        broadcastStatus(ADBluetoothServiceStatus.Open);
	        reportLeDisconnect=true;
		}
		else
		{
			Log.d("SDS", "ServiceInterfaceBluetooth");
			// At most one classic thread exists, and the intent must carry a BluetoothDevice extra
			// under that key.
			if ((mConnectThread == null) && (intent != null) && (intent.hasExtra("BluetoothDevice"))) {
	            BluetoothDevice device = intent.getParcelableExtra("BluetoothDevice");
	          	if (device != null) {
	            	mConnectThread = new ConnectThread(device);
	            	mConnectThread.start();
	          	}
	        } 
		}

    	// If the process is killed, the system restarts the service with the last intent, so the
    	// classic path receives its device again.
    	return Service.START_REDELIVER_INTENT;
    }
    HandlerThread writeThread;
    private Handler writeHandler;
    
    /**
     * Requires an earlier LE onStartCommand, because writeHandler and mQueue are created there. If
     * transmitSize() returned 20, 45 bytes would be queued as chunks of 20, 20 and 5.
     */
    public void writeLe(final byte[] data){
        writeHandler.post(new Runnable(){
            public void run(){
                synchronized(mQueue){
                    // Split the data into chunks no larger than the burst transmit size
                    ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
                    byteBuffer.put(data);
                    byteBuffer.position(0);
                    while(byteBuffer.remaining()!=0){
                        int write_size;
                    	if(byteBuffer.remaining()>transmit.transmitSize())
                    	{
                            write_size=transmit.transmitSize();
                    	}
                    	else
                    	{
                    		write_size=byteBuffer.remaining(); 
                    	}
                    	
                        byte[] chunk = new byte[write_size];
                        byteBuffer.get(chunk,0,write_size);
                        GattTransaction t = new GattTransaction(mTransRx,chunk);
		                mQueue.add(t);
		                // process() is called only when this chunk is the queue's sole entry; with
		                // more entries pending, the callbacks calling onConsumed advance it.
		                if(mQueue.size()==1)
		                mQueue.process();
                    }
                    	
                }
            }
        });
    }
    
    
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // stopAll comes before cancel, so the IOException that closing the socket raises in run
        // does not broadcast Error.
        if (mConnectThread != null) {
        	mConnectThread.stopAll();
        	mConnectThread.cancel();
        	mConnectThread = null;
        }
        // The LE link's binding, listener and write thread end with the service.
        releaseLeLink();
        unregisterReceiver(mSendBroadcastReceiver);
    	super.onDestroy();
    }

    /** Removes the LE link's listener, unbinds LeService and quits the write thread, once bound. */
    private void releaseLeLink() {
        if (mConn != null) {
        	if (mService != null) mService.rmListener(mListener);
        	unbindService(mConn);
        	writeThread.quit();
        }
    }

    private class SendBroadcastReceiver extends BroadcastReceiver {
    	
    	@Override
	    public void onReceive(Context context, Intent intent) {
            Log.e("SDS", "SendBroadcastReceiveronReceive"	);
			// In LE mode, SEND data always goes to writeLe; otherwise it goes to the classic
			// thread, if one exists.
			if ((intent.hasExtra(SEND)) && (ADSpinningBikeController.mServiceInterface==ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth_LE)) {
				
				byte[] bytes = intent.getByteArrayExtra(SEND);
	       		
				if (bytes != null) writeLe(bytes);
				Log.e("SDS", "ED" );
        	}		
			else if ((intent.hasExtra(SEND)) && (mConnectThread != null)) {
	       		byte[] bytes = intent.getByteArrayExtra(SEND);
	       		if (bytes != null) mConnectThread.write(bytes);
        	}
	    }	
    };    
    

    /**
     * Owns one RFCOMM link: the constructor broadcasts Opening and creates the socket, and run
     * connects and then reads until stopped or failed.
     */
    private class ConnectThread extends Thread {
    	private final BluetoothSocket mSocket;
	    private InputStream mInStream;
	    private OutputStream mOutStream;    	    	
    	private boolean bKeepRun = true;
    	
    	public ConnectThread(BluetoothDevice device) {
    		
    		broadcastStatus(ADBluetoothServiceStatus.Opening);
	        BluetoothSocket tmp = null;
            try {
              	// From API level 10, an insecure socket is used; older versions fall back to the
              	// secure call.
              	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
              		tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID); 
                else 
                	tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);  
            }
            catch (IOException e) { 
            	e.printStackTrace();
            	broadcastStatus(ADBluetoothServiceStatus.Error);}
            // Stays null if socket creation failed, in which case run returns without connecting.
            mSocket = tmp;
    	}
    	
    	public void stopAll() {
    		bKeepRun = false;
    	}
    	
    	public void run() {    		
	        try {
              	if (mSocket != null) {    	        	
	            	mSocket.connect();
	            	
	              	broadcastStatus(ADBluetoothServiceStatus.Open);
	                Log.d(TAG, "onConnect()");
	              	
	                mInStream = mSocket.getInputStream();
	                mOutStream = mSocket.getOutputStream();
	                	            	
	            	// Each read is copied into an array of exactly the bytes returned, so a 7-byte
	            	// read is broadcast as a 7-byte extra rather than the 1024-byte buffer.
	            	byte[] buffer = new byte[1024];
	            	int bytes;
	            	while (bKeepRun) {
	            		// read blocks, and bKeepRun is checked only between reads; cancel closing
	            		// the socket makes read throw, which ends the loop.
	            		bytes = mInStream.read(buffer);
	            		if (bytes > 0) {
	            			byte[] received = new byte[bytes];
	            			System.arraycopy(buffer, 0, received, 0, bytes);
	            			
	            			Intent intent = new Intent(RECEIVE);
	            			intent.setPackage(getPackageName());
				        	intent.putExtra(RECEIVE, received);
				        	sendBroadcast(intent);		            	
	            		}
              			
	            	}
              	}            	
        	} 
        	catch (IOException connectException) {
        		connectException.printStackTrace();
        		try { mSocket.close(); } 
        		catch (IOException closeException) { closeException.printStackTrace(); }
              	// Error is broadcast only for an unrequested failure, not after stopAll.
              	if (bKeepRun) broadcastStatus(ADBluetoothServiceStatus.Error);
        	}
    	}
    	
    	/**
    	 * Closed is broadcast even when no socket was created, but not when close throws.
    	 */
    	public void cancel() {
	    	try {
	          	if (mSocket != null) mSocket.close();
              	broadcastStatus(ADBluetoothServiceStatus.Closed);
	        }
	        catch (IOException e) { e.printStackTrace(); }
    	}
    	
	  	/**
	  	 * Does nothing until run has opened the streams; write failures are only logged.
	  	 */
	  	public void write(byte[] bytes) {
	  		if (mOutStream != null) {
	  			try { mOutStream.write(bytes); } catch (IOException e) { e.printStackTrace(); }
	  		}
    	}
  }
    
/**
 * Receives LeService's GATT callbacks once SrvConnection registers it.
 */
class GattListener extends Gatt.ListenerHelper {

    GattListener(){
        super("ActivityTransparent");
    }
    public void onConnectionStateChange(Gatt gatt, int status, int newState) {
        Log.e("AAA","777");
        if(mDevice.getAddress().equals(gatt.getDevice().getAddress()))
        {
        	 // In retry mode, a disconnect starts a new GATT connection with autoConnect false;
        	 // any other state rebuilds transmit, reruns onConnected and leaves retry mode.
        	 if(reTry){
                 if(newState==BluetoothProfile.STATE_DISCONNECTED){
                     mService.connectGatt(myContext, false, mDevice);
                 }else{
                     transmit = null; 
                     transmit = new ReliableBurstData();
                     transmit.setListener(transmitListener);
                     
                     onConnected();
                     reTry = false;
                 }
             }else{
                 if(newState == BluetoothProfile.STATE_CONNECTED){
                     onConnected();                    
                 }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                     onDisconnected();
                 }
             }
        }
        
        
    }
    
    public void onServicesDiscovered(Gatt gatt, int status) {
        onDiscovered();
    }
    
    public void onCharacteristicRead(Gatt gatt, GattCharacteristic ch, int status) {
        Log.e("AAA","1F3");
        // A completed read frees the queue for its next transaction.
        synchronized(mQueue){
            mQueue.onConsumed();
        }

    }
    
    public void onCharacteristicChanged(Gatt gatt, GattCharacteristic ch) {
           
    	Log.e("AAA","9");

        // Only notifications from the transparent TX characteristic are forwarded; the hex string
        // is built just for the log.
        if(! ch.getUuid().equals(Bluebit.CHR_ISSC_TRANS_TX)){
            return;
        }
        byte[] value = ch.getValue();
        String strNotify = "";
    	for (byte bValue : value)
    		strNotify += String.format("%02X ", bValue);
    	Log.e("BLE", "[" + strNotify + "]");

    	Log.e("AAA","9");
    	Intent intent = new Intent(RECEIVE);
    	intent.setPackage(getPackageName());
    	intent.putExtra(RECEIVE, value);
    	sendBroadcast(intent);

    }

    public void onCharacteristicWrite(Gatt gatt, GattCharacteristic ch,
            int status) {

    	Log.e("AAA","QQQ");
    	
        // Only a successful write clears reTry and moves the queue on, once, in didGetData.
        if(status == BluetoothGatt.GATT_SUCCESS){
            reTry = false;

            if(status == BluetoothGatt.GATT_SUCCESS)
                mSuccess += ch.getValue().length;
            else 
                mFail += ch.getValue().length;
            String text = String.format("%d bytes, success= %d, fail= %d, pending= %d", 
                    ch.getValue().length, mSuccess, mFail, mQueue.size());
            didGetData(text);
        }

    }
 
    public void onDescriptorWrite(Gatt gatt, GattDescriptor desc, int status) {

        // The raw platform characteristic is unwrapped because ReliableBurstData checks against
        // that type.
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) desc.getCharacteristic().getImpl();
        
        // 133: connection could not be established
        if(status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION){
            reTry = true;
        }else if(reTry && status == 133){
            mService.disconnect(mDevice);
        }else{

            // For the burst characteristic, a successful write while not busy starts the next
            // queued transaction, or, with an empty queue, calls enableNotification, which queues
            // another descriptor write.
            if(transmit.isReliableBurstTransmit(characteristic)){ 


                if(status == BluetoothGatt.GATT_SUCCESS&&! transmit.isBusy()){
                    
                    if(mQueue.size() > 0){
                        mQueue.process();
                    }else{
                        enableNotification();
                    }     
                }
                
            }else{
                // Any other descriptor write completes its transaction here, whatever its status.
                mQueue.onConsumed();
            }
            
        }
    }
    }

    /**
     * Limited to this app's package; status is one of the ADBluetoothServiceStatus codes.
     */
    private void broadcastStatus(int status) {
    	Intent intent = new Intent(STATUS);
    	intent.setPackage(getPackageName());
    	intent.putExtra(STATUS, status);
    	sendBroadcast(intent);
    }

    /**
     * Uses already known services directly; otherwise it starts discovery, and
     * onServicesDiscovered then calls onDiscovered.
     */
    private void onConnected(){
        Log.e("AAA","AAAQQQQQ");
        List<GattService> services = mService.getServices(mDevice);
        if (services == null || services.size() == 0) {
            Log.d("BLE", "no services, do discovery");
            mService.discoverServices(mDevice);
        } else
            onDiscovered();
    }
    
    private void onDisconnected() {
        Log.e("BLE", "transparent activity disconnected, closing");
        if(reportLeDisconnect)
        broadcastStatus(ADBluetoothServiceStatus.Error);
        // Drops every queued transaction, including chunks from writeLe not yet sent.
        mQueue.clear();
    }
  
    private void onDiscovered() {
        Log.e("AAA","123");
        // Both characteristics must be taken from this service before writeLe or
        // enableNotification can work on them.
        GattService transparentService = mService.getService(mDevice, Bluebit.SERVICE_ISSC_PROPRIETARY);
        
        mTransTx = transparentService.getCharacteristic(Bluebit.CHR_ISSC_TRANS_TX);
        mTransRx = transparentService.getCharacteristic(Bluebit.CHR_ISSC_TRANS_RX);
        enableNotification();

    }    
    private void didGetData(String data) {
        synchronized(mQueue){
            // Advances the queue under the same lock writeLe holds while adding chunks.
            mQueue.onConsumed();
        }      
    }
    
    
    /**
     * Called by the queue to start one transaction. One that throws (such as a write queued before
     * the services are discovered, with no characteristic yet) is consumed, so the queue moves on.
     */
    @Override
    public void onTransact(GattTransaction data) {
        
        
        try {
            Log.e("AAA","556");
            if(data.isForDescriptor()){
                GattDescriptor dsc = data.desc;
                // A descriptor write completes through onDescriptorWrite, which decides whether
                // the queue moves on.
                boolean bRet = mService.writeDescriptor (dsc);
                Log.d("BLE", "writing "+dsc.getCharacteristic().getUuid().toString()+ " descriptor:" + bRet);
            }else{
                data.chr.setValue(data.value);
                if (data.isWrite){
                    // The default write type is with response, so onCharacteristicWrite fires and
                    // drives the queue.
                    data.chr.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mService.writeCharacteristic(data.chr);
                }                 
                else
                    mService.readCharacteristic(data.chr);
            }
        }catch (Exception e) {
            Log.e("BLE", "EE:" + e.toString());
            mQueue.onConsumed();
        }
    }
    private void enableNotification(){
        
        
        // Enables notifications locally, then queues the client configuration descriptor write so
        // the device side is enabled in queue order.
        boolean bRet=mService.setCharacteristicNotification(mTransTx, true);
        
        Log.e("BLEADB", "set notification:" + bRet);

               GattDescriptor desc = mTransTx.getDescriptor (Bluebit.DES_CLIENT_CHR_CONFIG);
               desc.setValue (desc.getConstantBytes (22919));
               GattTransaction data = new GattTransaction(desc, desc.getConstantBytes (22919));
               mQueue.add(data);  
               
    
    }

    /**
     * Bridges the asynchronous bind: once LeService is bound, it registers the listener and acts
     * on mDevice's current connection state.
     */
    class SrvConnection implements ServiceConnection{   	
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) { 
			mService = ((LeService.LocalBinder)service).getService();
			mService.addListener(mListener);
			Log.e("AAA","RRR");
			int state = mService.getConnectionState(mDevice);
			// A device that is not connected is handled as a disconnect, broadcasting Error if
			// reportLeDisconnect is set and clearing the queue; any other state is treated as
			// connected.
			if (state == BluetoothProfile.STATE_DISCONNECTED)
			    onDisconnected();
			else {
			    Log.d("BLE","already connected");
           
			    onConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e("BLEADT000", "Gatt Service disconnected");
		}
	}
    
}
