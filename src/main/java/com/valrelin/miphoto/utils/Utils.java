/*
 * Provides static helpers the rest of the app calls directly: hiding the soft keyboard, formatting
 * times, sleeping the thread, logging and showing toasts. Logging and toasts are switched by the
 * constant flags at the top, so one edit turns a whole group of output on or off. showLogError
 * writes a message at error level and again at debug level through showLog.
 */
package com.valrelin.miphoto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.miphoto.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();
    /**
     * Gate for showLog; false silences all debug-level lines, including the debug copy that
     * showLogError writes.
     */
    public static final Boolean DEBUG = true;
    public static final Boolean DEBUG_ERROR = true;
    public static final Boolean TOAST = true;

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the NullPointerException lands
            // in the catch, so the call only logs.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Utils.showLogError(TAG, "Erro hide keyboardr e " + e);
        }
    }

    public static String millisToHuman(long millis) {
        String formatoDelTexto = "yyyy/MM/dd_HH:mm:ss";
        // A new formatter per call, since SimpleDateFormat holds mutable state and is not
        // thread-safe; the long is taken as epoch milliseconds in the default time zone, giving
        // year/month/day_hour:minute:second on a 24-hour clock.
        SimpleDateFormat formateador = new SimpleDateFormat(formatoDelTexto);
        return formateador.format(millis);
    }

    public static String getDiaYHora() {
        // Same fields with no separators, so the text fits in a file name; UtilsFile builds img_
        // names from it, and two calls in the same second return the same text.
        String formatoDelTexto = "yyyyMMdd_HHmmss";
        SimpleDateFormat formateador = new SimpleDateFormat(formatoDelTexto);
        return formateador.format(new Date());
    }

    public static void sleepMiliSeconds(int miliSeconds) {
        try {
            Thread.sleep(miliSeconds);
            Utils.showLog(TAG, "sleeping: " + miliSeconds);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only logged, so the caller cannot tell a
            // full sleep from a cut one.
            Utils.showLogError(TAG, "Error sleeping e: " + e);
        }
    }

    public static void showLog(String TAG, String msg) {
        if (DEBUG) {
            if (msg != null) {
                Log.d(TAG, "==" + msg);
            } else {
                // A null message gets a distinct marker instead of the "==null" that concatenation
                // would print.
                Log.d(TAG, "<NULL VALUE>");
            }
        }
    }

    public static void showLogError(String TAG, String msg) {
        if (DEBUG_ERROR) {
            if (msg != null) {
                Log.e(TAG, "==ERROR: " + msg);
                showLog(TAG, "ERROR: " + msg);
            } else {
                Log.e(TAG, "<NULL VALUE>");
            }
        }
    }

    public static void showToast(Context context, String msg) {
        if (TOAST) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        if (TOAST) Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastCustom(Context context, String msg, String success_or_error, int imagen) {
        if (TOAST) {
            Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.setDuration(Toast.LENGTH_SHORT);
            // The stock toast TextView is restyled in place; "rojo" gives red plus the error icon,
            // "verde" green, and any other word, null or empty gives yellow.
            TextView v = (TextView) t.getView().findViewById(android.R.id.message);

            v.setTextColor(Color.BLACK);
            v.setTextSize(20);
            v.setPadding(10, 10, 10, 10);

            if (success_or_error != null && !success_or_error.equals("")) {
                if (success_or_error.equals("rojo")) {
                    v.setBackgroundColor(Color.RED);
                    putImageError(context, imagen, v);
                } else if (success_or_error.equals("verde")) {
                    v.setBackgroundColor(Color.GREEN);
                } else {
                    v.setBackgroundColor(Color.YELLOW);
                }
            } else {
                v.setBackgroundColor(Color.YELLOW);
            }
            t.show();
        }
    }

    private static void putImageError(Context context, int imagen, TextView v) {
        // Below API 22 the one-argument getDrawable is used; from 22 the theme is passed so themed
        // attributes in the drawable resolve.
        if (Build.VERSION.SDK_INT < 22)
            v.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.error), null, null, null);
        else
            v.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.error, context.getTheme()), null, null, null);
    }

    @SuppressWarnings("unused")
    private static void putImageSuccess(Context context, int imagen, TextView v) {
        if (Build.VERSION.SDK_INT < 22)
            v.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.success), null, null, null);
        else
            v.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.success, context.getTheme()), null, null, null);
    }

}
