/*
 * A Robolectric shadow that replaces Geocoder.getFromLocationName. It returns an Address for each
 * entry in the static places map whose name contains the trimmed text, ignoring case, up to
 * maxResults.
 */
package com.cynovia.spinningbike;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's geocoding service: finds the places that a test put in whose name holds the text. */
@Implements(Geocoder.class)
public class PlaceGeocoderShadow {
    /**
     * Place name to {latitude, longitude}. It is static, so a test that fills it clears it
     * afterwards.
     */
    public static final Map<String, double[]> places = new ConcurrentHashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String text, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Map.Entry<String, double[]> place : places.entrySet()) {
            // Blank text matches nothing. Once maxResults places are found, the rest are skipped,
            // and the map's iteration order decides which ones those are. Example: "hyde park"
            // matches "Hyde Park Corner, London".
            if (found.size() < maxResults && text.trim().length() > 0
                    && place.getKey().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(place.getKey());
                address.setLatitude(place.getValue()[0]);
                address.setLongitude(place.getValue()[1]);
                found.add(address);
            }
        }
        return found;
    }
}
