package com.cynovia.spinningbike;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Finds the place a search text names with the platform's geocoder, off the main thread, and
 * hands its location to the listener on the main thread (null when nothing is found).
 */
public class ADPlaceUtility {

	public interface ADPlaceUtilityGetLocationListener {
		public void onADPlaceUtilityGetLocation(LatLng location);
	}

	private Context mContext;

	public ADPlaceUtility(Context context) {
		mContext = context.getApplicationContext();
	}

	public void getPlaceLatLng(final String text, final ADPlaceUtilityGetLocationListener listener) {
		new AsyncTask<Void, Void, LatLng>() {
			@Override
			protected LatLng doInBackground(Void... params) {
				try {
					List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocationName(text, 1);
					if (addresses != null && addresses.size() > 0) {
						return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(LatLng location) {
				listener.onADPlaceUtilityGetLocation(location);
			}
		}.execute();
	}
}
