/* Stand-in for Google Maps' BitmapDescriptor: a marker icon, made by BitmapDescriptorFactory. The
 * map draws no markers, so it holds nothing. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
