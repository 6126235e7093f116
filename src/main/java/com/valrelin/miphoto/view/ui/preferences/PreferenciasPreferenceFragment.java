package com.valrelin.miphoto.view.ui.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Constants;

/**
 * Activity de preferencias (animacion_inicial, musica_inicial, gesture) con un PreferenceFragment.
 * Se guardan en Constants.PREFERENCES_DEFAULT, las que lee MainActivity.
 */
@SuppressWarnings("deprecation")
public class PreferenciasPreferenceFragment extends Activity {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first time: a recreated activity gets its fragment back from the manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenciasFragment())
                    .commit();
        }
    }

    public static class PreferenciasFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName(Constants.PREFERENCES_DEFAULT);
            addPreferencesFromResource(R.xml.preferencias);
        }
    }

}
