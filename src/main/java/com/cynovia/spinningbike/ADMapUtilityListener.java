package com.cynovia.spinningbike;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * What ADMapUtility tells the map screen: the route's path and length in the user's unit, the
 * runner's place (with the path ridden since the last line, when there is one), the street view
 * at the runner, and the start and stop of an applied route.
 */
public interface ADMapUtilityListener {
    public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> directionPoints);
    public void onMapUtilityGetLocation(LatLng location, List<LatLng> streetPoints);
    public void onMapUtilityGetLocation(LatLng location);
    public void onMapUtilityGetStreetView(Bitmap streetBitmap);
    public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop);
}
