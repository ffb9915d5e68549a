/*
 * Callbacks through which ADMapUtility reports street-view bitmaps, the runner's position with the
 * newly covered points, and route start and stop markers; some methods also have overloads taking
 * Google Maps LatLng.
 */
package com.cynovia.spinningbike.baidu;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public interface ADMapUtilityListener {
    public void onMapUtilityGetDirectionPath(double distance_in_user_unit, Iterable<LatLng> paths);
    public void onMapUtilityGetStreetView(Bitmap street_view_bitmap);
    public void onMapUtilityGetLocation(LatLng location, List<LatLng> points);
    public void onMaputilityApplyStartStopLocation( LatLng start, LatLng stop );
    /**
     * Called with a List, Java picks this overload over the Iterable one as the more specific.
     */
    public void onMapUtilityGetDirectionPath(double distance_in_user_unit, List<LatLng> paths);
    public void onMapUtilityGetLocation(com.google.android.gms.maps.model.LatLng location);
    public void onMaputilityApplyStartStopLocation(com.google.android.gms.maps.model.LatLng start, com.google.android.gms.maps.model.LatLng stop );
}
