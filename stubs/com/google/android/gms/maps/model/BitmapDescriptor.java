/* Stand-in for Google Maps' BitmapDescriptor: a marker icon, either a bitmap or a hue of the
 * default marker. Made by BitmapDescriptorFactory. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final float mHue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        mBitmap = bitmap;
        mHue = hue;
    }

    /** The icon's bitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The default marker's hue (meaningful when getBitmap() is null). */
    public float getHue() {
        return mHue;
    }
}
