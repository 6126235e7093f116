package com.valrelin.miphoto;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A device running an app that targets API 23 builds text toasts with a view holding
 * android.R.id.message, which Utils.showToastCustom styles; Robolectric's have none.
 * Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        toast.setView(view);
        return toast;
    }
}
