/*
 * Stand-in for Google Maps' UiSettings (Play services, not served): the map's own controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean myLocationButtonEnabled;
	public boolean zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
