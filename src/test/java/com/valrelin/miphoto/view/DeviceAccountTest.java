package com.valrelin.miphoto.view;

import android.content.Intent;
import android.widget.EditText;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccountTest {

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        Robolectric.buildActivity(DatosConexionActivity.class).setup();
    }

    @Test
    public void registerThenLoginOnDevice() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.editText_user)).setText("alice");
        ((EditText) register.findViewById(R.id.editText_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.editText_password2)).setText("secret1");
        ((EditText) register.findViewById(R.id.editText_mail)).setText("alice@example.com");
        register.findViewById(R.id.btn_register_device).performClick();
        TestSupport.idle();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("alice", ((EditText) login.findViewById(R.id.ET_name)).getText().toString());
        login.findViewById(R.id.btn_login_device).performClick();
        TestSupport.idle();
        Intent list = shadowOf(login).getNextStartedActivity();
        assertEquals(PhotosListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("aliceD_miPhoto", TestSupport.prefs().getString("table_name", ""));
        assertTrue(TestSupport.prefs().getBoolean("login_status", false));
    }
}
