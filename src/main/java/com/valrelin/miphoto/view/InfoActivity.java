/*
 * Shows the info_layout screen and logs onCreate; the activity keeps no state of its own.
 */
package com.valrelin.miphoto.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Utils;

/**
 * Pantalla acerca de (info) de la app.
 */
public class InfoActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which prepares the AppCompat window first.
        setContentView(R.layout.info_layout);
        Utils.showLog(TAG, "onCreate");
    }

}
