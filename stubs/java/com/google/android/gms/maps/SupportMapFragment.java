/*
 * Stand-in for Google Maps' SupportMapFragment (Play services, not served): a fragment with a
 * plain view in place of the map and one stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE5E3DF);
		return view;
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
