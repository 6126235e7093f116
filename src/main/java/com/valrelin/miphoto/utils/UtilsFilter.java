/*
 * Makes a grey copy of a bitmap by drawing it through a zero-saturation colour matrix onto a new
 * blank bitmap, leaving the source bitmap untouched.
 */
package com.valrelin.miphoto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;

public class UtilsFilter {

    private static final String TAG = UtilsFilter.class.getSimpleName();

    /**
     * Returns a grey copy (saturation 0) of the bitmap, same size, ARGB_8888. A null bitmap gives
     * null. The uri is only logged.
     */
    public static Bitmap doGreyFilter(Bitmap bitmap, Uri uri) {
        if (bitmap == null) {
            Utils.showLogError(TAG, "doGreyFilter, no bitmap for " + uri);
            return null;
        }

        // The copy is ARGB_8888 whatever the source's config, so it keeps an alpha channel.
        Bitmap bitmapGrey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapGrey);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Drawn at 0,0 onto a canvas of the same size, so each pixel maps one to one.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        Utils.showLog(TAG, "doGreyFilter done " + uri);
        return bitmapGrey;
    }

}
