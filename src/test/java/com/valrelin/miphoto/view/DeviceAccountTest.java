/*
 * Runs the device-only account flows through the real screens: register, login with remember me,
 * new password, refusal of a taken name or mail, and cancelling the progress dialog during a task.
 * Every test first opens MainActivity so the default preferences exist. Each helper clears the
 * started-activity queue before building its screen, so next() reads only what that screen
 * started. UsersSQLite is queried directly to confirm what the screens stored, and Mediator is
 * called directly for empty fields and unknown origins.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.model.almacen.UsersSQLite;
import com.valrelin.miphoto.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrelin.miphoto.TestSupport.next;
import static com.valrelin.miphoto.TestSupport.text;
import static com.valrelin.miphoto.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccountTest {

    /**
     * JUnit creates a new instance for each test, so this field is read again for every test.
     */
    private final SharedPreferences pref = TestSupport.prefs();

    @Before
    public void setUp() {
        // Set before MainActivity opens, because every later screen in these tests runs background
        // tasks.
        TestSupport.runTasksInline();
        open(MainActivity.class); // a fresh install: only the start writes the connection data
    }

    /** Opens a screen; next() then tells only what this screen started. */
    private static <T extends Activity> T open(Class<T> type) {
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Clicks the device button and waits for its task, and returns the screen so the caller can
     * check the toast and what it started.
     */
    private static RegisterActivity register(String name, String password, String password2, String mail) {
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.editText_user, name);
        type(r, R.id.editText_password, password);
        type(r, R.id.editText_password2, password2);
        type(r, R.id.editText_mail, mail);
        r.findViewById(R.id.btn_register_device).performClick();
        TestSupport.idle();
        return r;
    }

    private static LoginActivity login(String name, String password, boolean remember) {
        LoginActivity l = open(LoginActivity.class);
        // The box may already be ticked from an earlier remembered login. It is unticked first and
        // ticked again only after typing, so it ends in the wanted state either way.
        CheckBox rememberMe = l.findViewById(R.id.checkBox_remember);
        if (rememberMe.isChecked()) rememberMe.performClick();
        type(l, R.id.ET_name, name);
        type(l, R.id.ET_password, password);
        if (remember) rememberMe.performClick();
        l.findViewById(R.id.btn_login_device).performClick();
        TestSupport.idle();
        return l;
    }

    /**
     * Uses the device button; the caller reads the result from tv_show_password.
     */
    private static PasswordForgottenActivity newPassword(String mail) {
        PasswordForgottenActivity p = open(PasswordForgottenActivity.class);
        type(p, R.id.ET_mail, mail);
        p.findViewById(R.id.btn_new_password_device).performClick();
        TestSupport.idle();
        return p;
    }

    @Test
    public void registerOnDevice() {
        // "bob" has 3 letters, under the minimum of 5. "bobby" passes that check and then fails on
        // the mismatched passwords.
        RegisterActivity shortName = register("bob", "secret1", "secret1", "bob@example.com");
        assertEquals("Error: Name minimum length is 5", ShadowToast.getTextOfLatestToast());
        RegisterActivity twoPasswords = register("bobby", "secret1", "secret2", "bob@example.com");
        assertEquals("Error, Password are not the same", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt opens a screen, changes the name from Default, or adds bobby to
        // the user store.
        assertNull(next(shortName));
        assertNull(next(twoPasswords));
        assertEquals("Default", pref.getString("name", null));
        assertEquals(Constants.ERROR_NO_USER, new UsersSQLite(TestSupport.app()).checkLogin("bobby", "secret1"));

        // The terms button still works on the refused screen and shows
        // terminos_condiciones_explicacion, and its neutral button closes the dialog.
        twoPasswords.findViewById(R.id.btn_terminos).performClick();
        TestSupport.idle();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(twoPasswords.getString(R.string.terminos_condiciones_explicacion), shadowOf(terms).getMessage());
        terms.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertFalse(terms.isShowing());

        RegisterActivity ok = register("alice", "secret1", "secret1", "alice@example.com");
        assertEquals("Credentials saved for: alice", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(ok));
        assertEquals("alice", pref.getString("name", null));
        assertNull(pref.getString("password", null)); // no password kept in plain text
        // The store accepts the password that was typed, even though no password is kept in the
        // preferences.
        assertEquals(Constants.SUCCESS, new UsersSQLite(TestSupport.app()).checkLogin("alice", "secret1"));
    }

    @Test
    public void loginOnDeviceRemembered() {
        register("alice", "secret1", "secret1", "alice@example.com");
        // A wrong password shows ERROR_NOT_LOGIN, opens nothing and leaves login_status false.
        LoginActivity wrong = login("alice", "secret2", false);
        assertNull(next(wrong));
        assertEquals(Constants.ERROR_NOT_LOGIN, ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("login_status", true));

        LoginActivity ok = login("alice", "secret1", true);
        assertEquals(PhotosListActivity.class.getName(), next(ok));
        // A device login builds the table name with the suffix "D_miPhoto".
        assertEquals("aliceD_miPhoto", pref.getString("table_name", ""));
        assertTrue(pref.getBoolean("login_status", false));
        assertNull(pref.getString("password", null));

        open(MainActivity.class); // the next start keeps the remembered name, never the password
        LoginActivity again = open(LoginActivity.class);
        assertEquals("alice", text(again, R.id.ET_name));
        assertEquals("", text(again, R.id.ET_password));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_remember)).isChecked());
    }

    @Test
    public void cancellingTheProgressDialogEndsTheTask() {
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.editText_user, "alice");
        type(r, R.id.editText_password, "secret1");
        type(r, R.id.editText_password2, "secret1");
        type(r, R.id.editText_mail, "alice@example.com");
        r.findViewById(R.id.btn_register_device).performClick();
        cancelProgress();
        assertFalse(RegisterActivity.isTaskWorking);

        LoginActivity l = open(LoginActivity.class);
        type(l, R.id.ET_name, "alice");
        type(l, R.id.ET_password, "secret1");
        l.findViewById(R.id.btn_login_device).performClick();
        cancelProgress();
        assertFalse(LoginActivity.isTaskWorking);

        PasswordForgottenActivity p = open(PasswordForgottenActivity.class);
        type(p, R.id.ET_mail, "alice@example.com");
        p.findViewById(R.id.btn_new_password_device).performClick();
        cancelProgress();
        assertFalse(PasswordForgottenActivity.isTaskWorking);
    }

    /** The user cancels the progress dialog while the task works; its result comes after. */
    private static void cancelProgress() {
        // The latest dialog is the progress dialog that the click just showed.
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        TestSupport.idle();
    }

    @Test
    public void newPasswordOnDeviceShownThenUsable() {
        register("alice", "secret1", "secret1", "alice@example.com");
        String shown = text(newPassword("alice@example.com"), R.id.tv_show_password);
        // A new device password is 8 characters long, and it logs in at once.
        assertEquals(8, shown.length());
        assertEquals(PhotosListActivity.class.getName(), next(login("alice", shown, false)));
        // After the change the old password gives ERROR_NOT_LOGIN and not ERROR_NO_USER, so the
        // user record is still there.
        assertEquals(Constants.ERROR_NOT_LOGIN, new UsersSQLite(TestSupport.app()).checkLogin("alice", "secret1"));

        assertEquals("Error, email not registered", text(newPassword("nobody@example.com"), R.id.tv_show_password));

        // A mail with no "@" is refused with a toast before any progress dialog appears. The count
        // of shown dialogs therefore stays the same and the password view stays empty.
        int dialogs = ShadowDialog.getShownDialogs().size();
        PasswordForgottenActivity malformed = newPassword("alice.example.com");
        assertEquals("Error: Email no valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(malformed, R.id.tv_show_password));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void takenNameOrMailIsRefusedAndUnknownNameCannotLogIn() {
        register("alice", "secret1", "secret1", "alice@example.com");
        // On the device a taken name gives ERROR_ALREADY_USER and a taken mail gives
        // ERROR_ALREADY_MAIL; the cloud test expects ERROR_MORE_THAN_ONE for the taken mail.
        register("alice", "secret2", "secret2", "other@example.com");
        assertEquals(Constants.ERROR_ALREADY_USER, ShadowToast.getTextOfLatestToast());
        register("alice2", "secret2", "secret2", "alice@example.com");
        assertEquals(Constants.ERROR_ALREADY_MAIL, ShadowToast.getTextOfLatestToast());
        // alice2 was refused and never stored, so its login gives ERROR_NO_USER, while alice still
        // logs in.
        assertNull(next(login("alice2", "secret2", false)));
        assertEquals(Constants.ERROR_NO_USER, ShadowToast.getTextOfLatestToast());
        assertEquals(PhotosListActivity.class.getName(), next(login("alice", "secret1", false)));
    }

    @Test
    public void mediatorAnswersErrorForEmptyFieldOrUnknownOrigin() {
        register("alice", "secret1", "secret1", "alice@example.com");
        // The last argument of register, checkLogin and sendNewPassword is the origin. An empty
        // password or mail, or an origin other than "device", gives ERROR or null.
        Mediator mediator = new Mediator(TestSupport.app());
        assertEquals(Constants.ERROR, mediator.register("carol", "", "carol@example.com", "device"));
        assertEquals(Constants.ERROR, mediator.register("carol", "secret1", "carol@example.com", "elsewhere"));
        assertEquals(Constants.ERROR, mediator.checkLogin(TestSupport.app(), "alice", "", "device"));
        assertEquals(Constants.ERROR, mediator.checkLogin(TestSupport.app(), "alice", "secret1", "elsewhere"));
        assertNull(mediator.sendNewPassword(TestSupport.app(), "", "device"));
        assertNull(mediator.sendNewPassword(TestSupport.app(), "alice@example.com", "elsewhere"));
        // None of the calls above stored carol.
        assertEquals(Constants.ERROR_NO_USER, new UsersSQLite(TestSupport.app()).checkLogin("carol", "secret1"));
    }
}
