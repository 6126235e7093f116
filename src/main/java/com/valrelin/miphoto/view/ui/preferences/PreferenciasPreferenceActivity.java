package com.valrelin.miphoto.view.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Constants;

/**
 * Preferencias (animacion_inicial, musica_inicial, gesture) para versiones antiguas. Se guardan en
 * Constants.PREFERENCES_DEFAULT, las que lee MainActivity.
 */
@SuppressWarnings("deprecation")
public class PreferenciasPreferenceActivity extends PreferenceActivity {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(Constants.PREFERENCES_DEFAULT);
        addPreferencesFromResource(R.xml.preferencias);
    }

}
