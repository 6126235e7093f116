/*
 * Lets the user choose between the app's built-in server addresses and custom ones, and keeps
 * seven connection values (the hosting URL plus six endpoint values) in the default
 * SharedPreferences file. onCreate reads the stored values. It then either installs the built-in
 * set or shows the saved custom set. A toggle switches to or away from the built-in set, and a
 * save checkbox stores or wipes the custom set. The String fields act as a shared buffer: each
 * path first fills them from resources, preferences or the edit texts, and only then writes them
 * to the screen or to preferences. The static checkDatosConexion lets other screens test whether
 * every value is present.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;

public class DatosConexionActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    private Activity activity;
    private Context mContext;
    private EditText ET_hosting;
    private EditText ET_register;
    private EditText ET_login;
    private EditText ET_upload;
    private EditText ET_upload_binary;
    private EditText ET_get_list;
    private EditText ET_send_new_password;

    private String hosting;
    private String register;
    private String login;
    private String upload;
    private String upload_binary;
    private String get_list;
    private String send_new_password;
    private ToggleButton toggleButton;
    /**
     * True while the built-in resource values are the active set; the save checkbox uses it to
     * decide whether ticking reloads those values or stores the user's typed ones.
     */
    private boolean isMyHostig;
    private CheckBox checkBox_save;

    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datos_conexion_layout);

        activity = this;
        mContext = getApplicationContext();

        // LoginActivity opens the same preferences file, so the URL keys written here sit beside
        // its login keys.
        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        getAllViews();

        // Must run before the branch below, which compares the stored hosting value; missing keys
        // come back as empty strings, so hosting is never null there.
        getUrlDataFromPreferences();

        // An empty hosting value, as on first launch or after a clear, is handled like the
        // built-in one, so the built-in set is written to preferences and shown.
        if(hosting.equals(getResources().getString(R.string.hosting_url))
                || hosting.equals("")){// nada guardado o mi hosting

            putMyHostingInET();

        }else{
            // A custom host is stored, so the screen shows it, ticks the save box and leaves the
            // toggle unchecked.
            isMyHostig = false;
            //acabo de entrar carga los datos guardados

            fillEditTextWithUrl();

            setCheckBoxTicked();
        }

        // SET VIEWS EVENTS LISTENERS =========================================================
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    putMyHostingInET();
                }else{
                    Utils.showLog(TAG, "toogle off");
                    hideMyHostingFromET();
                }
            }
        });

        checkBox_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking while the built-in set is active just rewrites that set. Ticking with
                // custom values copies the edit texts into the fields, stores them and closes the
                // screen.
                if (isChecked) {
                    if (isMyHostig) {

                        putMyHostingInET();

                    } else {
                        // guarda datos en preferences
                        getUrlDataFromEditText();
                        setUrlDataInPreferences();
                        Utils.showToast(mContext, getResources().getString(R.string.saved) + ",  " + hosting);


                        toggleButton.setChecked(false); //no ticar el toogle, para que no se pise el check con el toggle
                        setCheckBoxTicked();

                        // cerrar
                        finish();
                    }

                } else {

                    // Preferences are read first only so the toast can name the host being
                    // removed; the edit texts and the stored values are blanked afterwards.
                    getUrlDataFromPreferences();
                    Utils.showToast(mContext, getResources().getString(R.string.deleted) + ",  " + hosting);

                    clearEditText();
                    clearUrlDataFromPreferences();

                    toggleButton.setChecked(false); //ojo no ticar el toogle
                    setCheckBoxUnTicked();

                }
            }
        });

    }

    private void fillEditTextWithUrl() {
        ET_hosting.setText(hosting);
        ET_register.setText(register);
        ET_login.setText(login);
        ET_upload.setText(upload);
        ET_upload_binary.setText(upload_binary);
        ET_get_list.setText(get_list);
        ET_send_new_password.setText(send_new_password);
    }

    private void getAllViews() {
        ET_hosting = (EditText) findViewById(R.id.ET_hosting);
        ET_register = (EditText) findViewById(R.id.ET_register);
        ET_login = (EditText) findViewById(R.id.ET_login);
        ET_upload = (EditText) findViewById(R.id.ET_upload);
        ET_upload_binary = (EditText) findViewById(R.id.ET_upload_binary);
        ET_get_list = (EditText) findViewById(R.id.ET_get_list);
        ET_send_new_password = (EditText) findViewById(R.id.ET_send_new_password);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        checkBox_save = (CheckBox) findViewById(R.id.checkBox_save);
    }

    /**
     * Copies raw text, so a blank field is stored as an empty string, which checkDatosConexion
     * then rejects.
     */
    private void getUrlDataFromEditText() {
        hosting = ET_hosting.getText().toString();
        register = ET_register.getText().toString();
        login = ET_login.getText().toString();
        upload = ET_upload.getText().toString();
        upload_binary = ET_upload_binary.getText().toString();
        get_list = ET_get_list.getText().toString();
        send_new_password = ET_send_new_password.getText().toString();
    }

    private void clearEditText() {
        ET_hosting.setText("");
        ET_register.setText("");
        ET_login.setText("");
        ET_upload.setText("");
        ET_upload_binary.setText("");
        ET_get_list.setText("");
        ET_send_new_password.setText("");
    }

    /**
     * Loads all seven values from string resources, stores them, then shows them. setChecked
     * notifies listeners only on a real state change. If the save box was unticked, ticking it
     * here re-enters the checkbox listener, which sees isMyHostig already true and calls this
     * method once more. After that both controls are already checked, so nothing fires again.
     */
    public void putMyHostingInET(){

        isMyHostig = true;

        hosting = getResources().getString(R.string.hosting_url);
        register = getResources().getString(R.string.register_php);
        login = getResources().getString(R.string.login_php);
        upload = getResources().getString(R.string.upload_php);
        upload_binary = getResources().getString(R.string.upload_binary_php);
        get_list = getResources().getString(R.string.get_list_php);
        send_new_password = getResources().getString(R.string.send_new_password_php);

        // Guarda mis datos de conexion en preferences ================================
       setUrlDataInPreferences();

        // carga los datos que acabo de guardar ================================
        fillEditTextWithUrl();

        toggleButton.setChecked(true); //ticar toggle button
        setCheckBoxTicked(); //ticar el checkBox para que No se pise con el toggle button
        Utils.showToast(mContext, getResources().getString(R.string.saved) + ", " + hosting);
    }

    /**
     * If the save box was ticked, unticking it fires its listener, which shows the deleted toast
     * and clears the fields as well; the final clear below leaves all seven keys empty either way.
     */
    public void hideMyHostingFromET(){
        isMyHostig = false;
        // se borran los datos de conexion de la pantalla y de preferences
        clearEditText();

        toggleButton.setChecked(false); //destiquetar toogle button
        setCheckBoxUnTicked(); //desticar checkbox

        clearUrlDataFromPreferences();
    }

    private void getUrlDataFromPreferences() {

        // Missing keys default to empty strings, the same value clearUrlDataFromPreferences
        // writes, so "never saved" and "cleared" look identical.
        hosting = mSharedPref.getString("hosting", "");
        register = mSharedPref.getString("register", "");
        login = mSharedPref.getString("login", "");
        upload = mSharedPref.getString("upload", "");
        upload_binary = mSharedPref.getString("upload_binary", "");
        get_list = mSharedPref.getString("get_list", "");
        send_new_password = mSharedPref.getString("send_new_password", "");
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so the
     * reads that follow in this class already see the new values.
     */
    private void setUrlDataInPreferences() {
        editor = mSharedPref.edit();
        editor.putString("hosting", hosting);
        editor.putString("register", register);
        editor.putString("login", login);
        editor.putString("upload", upload);
        editor.putString("upload_binary", upload_binary);
        editor.putString("get_list", get_list);
        editor.putString("send_new_password", send_new_password);
        editor.apply();
    }

    /**
     * Writes empty strings instead of removing the keys; readers here treat both the same because
     * their default is also empty.
     */
    private void clearUrlDataFromPreferences() {
        editor = mSharedPref.edit();
        editor.putString("hosting", "");
        editor.putString("register", "");
        editor.putString("login", "");
        editor.putString("upload", "");
        editor.putString("upload_binary", "");
        editor.putString("get_list", "");
        editor.putString("send_new_password", "");
        editor.apply();
    }

    /**
     * Returns true only when all seven keys hold non-empty text. For example, if hosting and five
     * endpoints are set but upload_binary is empty, the result is false. TextUtils.isEmpty also
     * counts null as empty.
     */
    public static boolean checkDatosConexion(SharedPreferences sharedPref) {
        String hosting = sharedPref.getString("hosting", "");
        String register = sharedPref.getString("register", "");
        String login = sharedPref.getString("login", "");
        String upload = sharedPref.getString("upload", "");
        String uploadBin = sharedPref.getString("upload_binary", "");
        String get_list = sharedPref.getString("get_list", "");
        String send_new_password = sharedPref.getString("send_new_password", "");

        return !(TextUtils.isEmpty(hosting)
                || TextUtils.isEmpty(register)
                || TextUtils.isEmpty(login)
                || TextUtils.isEmpty(upload)
                || TextUtils.isEmpty(uploadBin)
                || TextUtils.isEmpty(get_list)
                || TextUtils.isEmpty(send_new_password));
    }

    /**
     * The checked state, label and green background are set together so the box reads as saved;
     * setCheckBoxUnTicked does the reverse with the save label and red.
     */
    private void setCheckBoxTicked() {
        checkBox_save.setChecked(true);
        checkBox_save.setText(getResources().getString(R.string.saved));
        checkBox_save.setBackgroundColor(Color.GREEN);
    }

    private void setCheckBoxUnTicked() {
        checkBox_save.setChecked(false);
        checkBox_save.setText(getResources().getString(R.string.save));
        checkBox_save.setBackgroundColor(Color.RED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is resumed after super.onResume, paused before super.onPause and destroyed before
        // super.onDestroy.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
