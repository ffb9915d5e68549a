/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Play services, not served).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
