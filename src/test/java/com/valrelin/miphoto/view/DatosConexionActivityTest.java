/*
 * Checks how the connection data screen writes the seven hosting keys to preferences. Switching my
 * hosting on stores the app's own URL strings. Ticking save with typed URLs stores that text and
 * closes the screen. Unticking save on a reopened screen empties every key and keeps the screen
 * open.
 */
package com.valrelin.miphoto.view;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatosConexionActivityTest {

    /**
     * The three arrays are parallel: index i pairs a preference key with its field and with its
     * default string resource.
     */
    private static final String[] KEYS = {"hosting", "register", "login", "upload", "upload_binary", "get_list", "send_new_password"};
    private static final int[] FIELDS = {R.id.ET_hosting, R.id.ET_register, R.id.ET_login, R.id.ET_upload,
            R.id.ET_upload_binary, R.id.ET_get_list, R.id.ET_send_new_password};
    private static final int[] MINE = {R.string.hosting_url, R.string.register_php, R.string.login_php, R.string.upload_php,
            R.string.upload_binary_php, R.string.get_list_php, R.string.send_new_password_php};

    @Test
    public void myHostingOwnUrlsSavedThenCleared() {
        SharedPreferences pref = TestSupport.prefs();
        DatosConexionActivity screen = Robolectric.buildActivity(DatosConexionActivity.class).setup().get();
        screen.findViewById(R.id.toggleButton).performClick(); // my hosting off
        // Just after my hosting is switched off, checkDatosConexion returns false for the stored
        // data.
        assertFalse(DatosConexionActivity.checkDatosConexion(pref));
        screen.findViewById(R.id.toggleButton).performClick(); // my hosting on
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], screen.getString(MINE[i]), pref.getString(KEYS[i], null));
        }

        // A third click turns my hosting off again, so save stores the typed URLs and not the
        // defaults.
        screen.findViewById(R.id.toggleButton).performClick();
        for (int i = 0; i < KEYS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText("http://127.0.0.1:8081/own/" + KEYS[i]);
        }
        screen.findViewById(R.id.checkBox_save).performClick();
        assertTrue(screen.isFinishing());
        for (String key : KEYS) {
            assertEquals("http://127.0.0.1:8081/own/" + key, pref.getString(key, null));
        }

        // A new screen loads the saved URLs back into its fields and starts with save ticked, so
        // the click below unticks it.
        DatosConexionActivity again = Robolectric.buildActivity(DatosConexionActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8081/own/hosting", ((EditText) again.findViewById(R.id.ET_hosting)).getText().toString());
        again.findViewById(R.id.checkBox_save).performClick(); // untick: cleared
        for (String key : KEYS) {
            assertEquals(key, "", pref.getString(key, null));
        }
        // Clearing the keys leaves the screen open, while saving them closes it.
        assertFalse(again.isFinishing());
    }
}
