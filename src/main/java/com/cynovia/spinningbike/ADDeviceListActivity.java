/*
 * Lets the user choose a Bluetooth device from the paired devices and the discovery results.
 * onCreate fills the paired list and registers a receiver for discovery and bond events, and the
 * scan button calls doDiscovery. Clicking a row stops discovery. Then an unbonded device starts
 * bonding, while a bonded one is handed on at once. An LE device is stored in
 * ADBluetoothService.mDevice and opens ActivityFunctionPicker. A classic device returns its
 * address as the activity result. When bonding finishes, the receiver's BOND_BONDED branch does
 * the same hand-off.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADBluetoothService;
import com.cynovia.spinningbike.api.ADSpinningBikeController;

import java.lang.reflect.Method;
import java.util.Set;

import ui.ActivityFunctionPicker;

/**
 * Calls that need API 18 are also guarded at run time by ADApplication.currentapiVersion.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ADDeviceListActivity extends Activity {
    /**
     * Return Intent extra
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Member fields
     */
    private BluetoothAdapter mBtAdapter;

    /**
     * Already paired and newly discovered devices
     */
    private BluetoothDeviceArrayAdapter mPairedDevicesArrayAdapter;
    /**
     * Filled only by the receiver's ACTION_FOUND branch, which skips duplicates and bonded
     * devices.
     */
    private BluetoothDeviceArrayAdapter mNewDevicesArrayAdapter;

   
    /**
     * The progress bar, scan button and none-found text are switched by the receiver as discovery
     * starts and finishes.
     */
    private View mProgressBar;
    private Button mScanButton;
    private View mNoneFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Must come after requestWindowFeature, because Android rejects window features requested
        // once content is set.
        setContentView(R.layout.device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to perform device discovery
        mProgressBar = findViewById(R.id.progressBarScan);
        mScanButton = (Button) findViewById(R.id.button_scan);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });
         
        // Initialize array adapters. One for already paired devices and one for newly discovered devices
        mPairedDevicesArrayAdapter = new BluetoothDeviceArrayAdapter(this,R.layout.device_name_block);
        // Both adapters use the same row layout; the click listener tells the two lists apart by
        // ListView id.
        mNewDevicesArrayAdapter = new BluetoothDeviceArrayAdapter(this,R.layout.device_name_block);

        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Unregistered in onDestroy. Bond results started by pairDevice or the LE branch arrive
        // here.
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mNoneFoundTextView = findViewById(R.id.message_none_found);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices.size() > 0) {
            // The paired title is shown only when at least one bonded device exists. Otherwise the
            // none-found text appears.
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                mPairedDevicesArrayAdapter.add(device);
            }
        } else {
            mNoneFoundTextView.setVisibility(View.VISIBLE);
        }
        
        // Adds a suffix to the scan button label. It gets supports01 only when the API is 18 or
        // later and the system reports FEATURE_BLUETOOTH_LE, and Not_support in every other case.
        if(ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	PackageManager pm = getPackageManager();
        	if(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true)
        		mScanButton.setText(mScanButton.getText() + getString(R.string.supports01));
        	else   mScanButton.setText(mScanButton.getText() + getString(R.string.Not_support));	
        }
        else  mScanButton.setText(mScanButton.getText() + getString(R.string.Not_support));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            // Discovery runs at the adapter level, so it keeps going after this activity ends
            // unless cancelled here.
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
        
        System.gc();
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // Request discover from BluetoothAdapter
    	findViewById(R.id.relative_layout_new_devices).setVisibility(View.VISIBLE);
    	// Restarts any scan in progress. startDiscovery returns at once, and results arrive as
    	// ACTION_FOUND broadcasts.
    	if ((mBtAdapter != null) && (mBtAdapter.isDiscovering()))
			mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	
    }

	/**
	 * Shared by both lists. It cancels discovery first, because an active scan slows bonding and
	 * connecting.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = 
			new AdapterView.OnItemClickListener() {
        @SuppressLint("NewApi")
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            if ((mBtAdapter != null) && (mBtAdapter.isDiscovering()))
                mBtAdapter.cancelDiscovery();
                
            /**
             * Get the selected device from the list it was picked in
             */
            BluetoothDevice device = null;
            // The ListView id picks which adapter the position refers to.
            if(av.getId() == R.id.paired_devices )
            	device = mPairedDevicesArrayAdapter.getItem(position);
            else
            	device = mNewDevicesArrayAdapter.getItem(position);
            
           if(device != null ) {
               if(ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            	   // getType exists only from API 18, which is why it sits inside the version
            	   // check.
            	   if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            		   // For an unbonded LE device, this only starts bonding. The hand-off to
            		   // ActivityFunctionPicker happens later in the receiver's BOND_BONDED
            		   // branch.
            		   if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
            			  try {
            				  // setPin and createBond are looked up by reflection. If either step
            				  // throws, the exception is dropped and no bonding starts.
            				  Method autoBondMethod = device.getClass().getMethod("setPin", byte[].class);
            				  autoBondMethod.invoke(device, "0000".getBytes());
            				  autoBondMethod = device.getClass().getMethod("createBond");
            				  autoBondMethod.invoke(device);
            			  } catch(Exception e) {  }	  
            		  }
            		  else { 
            			// The static device field must be set before the picker starts, because
            			// the service reads it from there.
            			ADBluetoothService.mDevice = device;
           				ADSpinningBikeController.mServiceInterface = ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth_LE;
           				Intent i=new Intent(ADDeviceListActivity.this, ActivityFunctionPicker.class);
           				i.putExtra("the_device_been_choosen", device);
           				// FLAG_ACTIVITY_FORWARD_RESULT passes the picker's result to whoever
           				// started this activity, since this one finishes right away.
           				i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
           				startActivity(i);
           				ADDeviceListActivity.this.finish();
                	}
            		   Log.e("BLE", "DEVICE_TYPE_LE");
            		} else {
            			// Classic devices choose the plain Bluetooth interface before bonding or
            			// returning.
            			ADSpinningBikeController.mServiceInterface = ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth;
            			if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
            				// RESULT_OK with the address is set before bonding starts, but the
            				// activity stays open. When bonding completes, the BOND_BONDED
            				// broadcast sets the result again and finishes.
            				Intent intent = new Intent();
                			intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                			setResult(Activity.RESULT_OK, intent);
            			    pairDevice(device); 	
            			} 
            			else { 
            				// Already bonded: the device overload of setResult returns the address
            				// and finishes.
            				setResult(device);
            			} 
            		}
            	} else {
            		// Below API 18 the path matches the classic branch but leaves
            		// ADSpinningBikeController.mServiceInterface unchanged.
            		if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
            			Intent intent = new Intent();
            			intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
            			setResult(Activity.RESULT_OK, intent);
        			    pairDevice(device); 	
            		} 
            		else { 
            			setResult(device);
            		} 
            	}  
           }
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices, discovery
     * start/finish and bond state changes
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The first discovered device hides the none-found message.
                if(mNoneFoundTextView.getVisibility() == View.VISIBLE)
                    mNoneFoundTextView.setVisibility(View.GONE);
                
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (mNewDevicesArrayAdapter.getPosition(device) == -1 && device.getBondState() != BluetoothDevice.BOND_BONDED )
                {
                	mNewDevicesArrayAdapter.add(device);
                }
            } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            	// While scanning, the scan button is hidden and the progress bar is shown.
            	if(mScanButton.getVisibility() != View.GONE)
            		mScanButton.setVisibility(View.GONE);
            	if(mProgressBar.getVisibility() != View.VISIBLE)
            		mProgressBar.setVisibility(View.VISIBLE);
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout. The none-found
                // text returns only if the scan found nothing new.
                if(mProgressBar.getVisibility() == View.VISIBLE)
                	mProgressBar.setVisibility(View.INVISIBLE);
                if(mNewDevicesArrayAdapter.getCount() == 0 && mNoneFoundTextView.getVisibility() == View.GONE)
                	mNoneFoundTextView.setVisibility(View.VISIBLE);
                if(mScanButton.getVisibility() != View.VISIBLE)
                	mScanButton.setVisibility(View.VISIBLE);
            }
            else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // This broadcast fires for any device whose bond state changes, not only the one
                // clicked here.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    			// Only BOND_BONDED acts. BONDING and NONE are ignored, so a failed bond leaves the
    			// user on the list.
    			switch(device.getBondState()) {
    	    	case BluetoothDevice.BOND_BONDING:
    	    		break;
    	    	case BluetoothDevice.BOND_BONDED:
    	    		// Repeats the click listener's bonded hand-off: LE devices go to the picker,
    	    		// all others return their address.
    	    		if(ADApplication.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				 	if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
    				 		ADBluetoothService.mDevice = device;
        				 	ADSpinningBikeController.mServiceInterface = ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth_LE;
        				 	Intent i=new Intent(ADDeviceListActivity.this, ActivityFunctionPicker.class);
        				 	i.putExtra("the_device_been_choosen", device);
        				 	i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        				 	startActivity(i);
        				 	ADDeviceListActivity.this.finish();
        				 } else { 
        					 ADDeviceListActivity.this.setResult(device); 
        				 }
                    } else {
                    	ADDeviceListActivity.this.setResult(device);
                    }
    	    		break;
    	    	case BluetoothDevice.BOND_NONE:
    	    		break;
    	    
    			}
            }
        }
    };
    
    /**
     * Renders each device as its name and address on two lines. A device with no name shows
     * "null", because %s formats a null that way.
     */
    private class BluetoothDeviceArrayAdapter extends ArrayAdapter<BluetoothDevice> {
    	
    	Context mContext;
    	public BluetoothDeviceArrayAdapter(Context context, int textViewResourceId) {
    		super(context, textViewResourceId);
    		mContext = context;
    	}
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		// Reuses a recycled row and inflates a new one only when none is supplied.
    		if(v == null) {
    			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v= vi.inflate(R.layout.device_name_block, null);      		
    		}
		
    		BluetoothDevice item = getItem(position);
    		if(item != null) {
    			TextView tv = (TextView)v.findViewById(R.id.device_name);
    			if(tv != null) 				
    				tv.setText(String.format("%s\n%s", item.getName(),item.getAddress()));
    		}
    		return v;
    	}
    }
    
    /**
     * Returns RESULT_OK with the device address and finishes; a null device leaves the result and
     * the activity as they are.
     */
    private void setResult(BluetoothDevice device) {
    	if(device != null) {
        	Intent intent = new Intent();
        	intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        	setResult(Activity.RESULT_OK, intent);
        	finish();
        }
    }
    
    /**
     * Uses the same reflective setPin("0000") then createBond sequence as the LE branch.
     * Completion is reported only through ACTION_BOND_STATE_CHANGED, and exceptions are dropped.
     */
    private void pairDevice(BluetoothDevice device) {
		try {
		    Method autoBondMethod = device.getClass().getMethod("setPin", byte[].class);
			autoBondMethod.invoke(device, "0000".getBytes());
			autoBondMethod = device.getClass().getMethod("createBond");
			autoBondMethod.invoke(device);
		} catch (Exception e) {}
	}
}
