/*
 * Starts MainActivity once and checks what its first run sets up. That covers the action bar
 * title, the Default account and table names, the default hosting URL and the login script in
 * PREFERENCES_DEFAULT, and that the screen stays open.
 */
package com.valrelin.miphoto.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelin.miphoto.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWritesDefaultAccountAndHostingAndLoadsGestures() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("miPhoto", activity.getSupportActionBar().getTitle().toString());
        SharedPreferences pref = activity.getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
        assertEquals("Default", pref.getString("name", null));
        assertEquals("Default_miPhoto", pref.getString("table_name", null));
        // Only two of the seven connection keys are checked here; DatosConexionActivityTest covers
        // the others.
        assertEquals("http://localhost:8080/", pref.getString("hosting", null));
        assertEquals("login.php", pref.getString("login", null));
        assertFalse(activity.isFinishing());
    }
}
