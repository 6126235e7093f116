/* Stand-in for Google Maps' Marker: a marker on the map, made by GoogleMap.addMarker from its
 * MarkerOptions. */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mSnippet;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mSnippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
