/*
 * Stand-in for Google+ sign-in's PlusClient (Play services are not served): connects with the
 * Google account on the phone (AccountManager, type "com.google"); with none, the connection fails
 * with a resolution that asks the user to add one; with no network, it fails with no resolution.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
	private String mAccountName;

	PlusClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
					return;
				}
				Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
				if (accounts.length == 0) {
					Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
							.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
					return;
				}
				mAccountName = accounts[0].name;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		if (mAccountName != null) {
			mAccountName = null;
			mCallbacks.onDisconnected();
		}
	}

	public String getAccountName() {
		return mAccountName;
	}

	/** Nothing is remembered: each connect takes the phone's first Google account. */
	public void clearDefaultAccount() {
	}
}
