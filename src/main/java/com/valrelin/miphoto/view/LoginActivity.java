/*
 * Collects a user name and password and runs a LoginTask against either the device or the cloud
 * backend. On success it records the session in the shared preferences file and opens
 * PhotosListActivity. The activity is the task's callback: login picks the mode from the clicked
 * button and starts the task, and onFinishMyLoginTask reacts to the result string. A remember
 * checkbox stores or clears the name and status flags immediately, without a login. The static
 * isTaskWorking flag is carried through the saved instance state, so a recreated screen can show
 * the progress dialog again.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.presenter.LoginTask;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;

public class LoginActivity extends AppCompatActivity
        implements LoginTask.ILoginTaskCallback  {

    private final String TAG = getClass().getSimpleName();

    private Activity mActivity;
    private Context mContext;
    private EditText ET_name;
    private EditText ET_password;
    private String password;
    /**
     * Static, so it holds the preferences from whichever instance ran onCreate last.
     */
    private static SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;
    /**
     * Set in login before the task result arrives; onFinishMyLoginTask uses it to choose the
     * login_device flag and the table name suffix.
     */
    public static boolean isDevice;

    private CheckBox checkBox_remember;
    private String name;

    /**
     * Set to true when a task starts, saved in onSaveInstanceState and read back in onCreate.
     */
    public static boolean isTaskWorking;
    private AdView adView;

    boolean pref_login_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mActivity = this;

        mContext = getApplicationContext();

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ET_name = (EditText) findViewById(R.id.ET_name);
        ET_password = (EditText) findViewById(R.id.ET_password);
        checkBox_remember = (CheckBox) findViewById(R.id.checkBox_remember);

        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE);

        pref_login_status = mSharedPref.getBoolean("login_status", false); // valor x defecto false

        // para comprobar si hay cedenciales: si no estan: name es clean
        name = mSharedPref.getString("name", ""); //ojo valor x defecto "" o null truena
        password = mSharedPref.getString("password", "");
        // A stored name fills the form and ticks the box; the listener is attached further down,
        // so this setChecked does not write back to preferences.
        if (!TextUtils.isEmpty(name)) {
            ET_name.setText(name);
            ET_password.setText(password);
            checkBox_remember.setChecked(true);

            //ULTIMA COMPROBACION
            if (name.equals("Default")) {
                ET_name.setText("");
                ET_password.setText("");
                checkBox_remember.setChecked(false);
            }
        } else {
            ET_name.setText("");
            ET_password.setText("");
            checkBox_remember.setChecked(false);
        }

        checkBox_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking stores the typed name at once and sets both status flags. The toast
                // appears only when both fields were filled.
                if (isChecked) {
                    name = ET_name.getText().toString();
                    password = ET_password.getText().toString();
                    // cedenciales status en true
                    editor = mSharedPref.edit();
                    editor.putString("name", name);
                    editor.remove("password"); // remember me keeps the name, never the password
                    editor.putBoolean("login_status", true);
                    editor.putBoolean("credencials_status", true);
                    editor.apply();

                    if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)))
                        Utils.showToast(mContext, "Saved, name: " + name);


                } else {

                    // coge los datos viejos
                    name = mSharedPref.getString("name", "");
                    // The old values are read back only so the toast can name the removed user;
                    // after that the form, the name, the password and both flags are reset.
                    password = mSharedPref.getString("password", "");

                    if(!TextUtils.isEmpty(name))
                        Utils.showToast(mContext, "Deleted, name: " + name);

                    ET_name.setText("");
                    ET_password.setText("");

                    editor = mSharedPref.edit();
                    editor.putString("name", "");
                    editor.putString("password", "");
                    editor.putBoolean("login_status", false);
                    editor.putBoolean("credencials_status", false);
                    editor.apply();
                }
            }
        });

        // restaura el estado de la tarea si la actividad se ha recreado
        if (savedInstanceState != null)
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");

        // Created here, before onRestoreInstanceState runs, so that method can show it for a
        // recreated screen.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Bound to both login buttons, whose view id selects the mode string passed to the task. An
     * empty name or password only shows an error and starts nothing.
     */
    public void login(View v){
        name = ET_name.getText().toString();
        password = ET_password.getText().toString();

        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)){
            Utils.showToastCustom(mContext,
                    mActivity.getResources().getString(R.string.error_fill_the_form),"rojo",
                    Toast.LENGTH_SHORT);

        }else {
            // A new task is built for each click, with this activity as its callback.
            LoginTask task = new LoginTask(mActivity, mContext, progressDialog, this);

            switch (v.getId()) {
                // Device
                case R.id.btn_login_device:
                    task.empezarTask(name, password, "device");
                    isTaskWorking = true;
                    isDevice = true;
                    break;

                // Cloud
                case R.id.btn_login_cloud:
                    task.empezarTask(name, password, "cloud");
                    isTaskWorking = true;
                    isDevice = false;
                    break;

                // Any other view id builds the task but never starts it.
                default:
                    break;
            }
        }
    }

    @Override
    public void onFinishMyLoginTask(String result){
        // Only the exact string "Success" counts as a login; any other result is shown to the user
        // as the error text.
        if(result.equals("Success")){

            // datos de conexion en preferences
            editor = mSharedPref.edit();
            editor.putBoolean("login_status", true);
            editor.putString("name", name);
            editor.remove("password");

            if(isDevice) {
                editor.putBoolean("login_device", true);
                // For the name user1 this stores user1D_miPhoto for device logins, or
                // user1C_miPhoto for cloud ones below.
                editor.putString("table_name", name + "D_miPhoto");
            }else {
                editor.putBoolean("login_device", false);
                editor.putString("table_name", name +  "C_miPhoto");
            }

            // Mirrors the remember box, so the stored flag matches what the user ticked at login
            // time.
            if(checkBox_remember.isChecked()){
              editor.putBoolean("credencials_status", true);
            }else {
                editor.putBoolean("credencials_status", false);
            }

            editor.apply();

            Intent intent = new Intent(this, PhotosListActivity.class);
            startActivity(intent);
            // Finishing removes the login screen, so back from the photo list does not return
            // here.
            finish();

        }else{ // si no hay servidor o fallo algo
            // login fallido: login_status a false en preferences
            editor = mSharedPref.edit();
            editor.putBoolean("login_status", false);
            editor.apply();

            Utils.showToastCustom(mContext, result, "rojo", Toast.LENGTH_SHORT);
        } 
    }

    public void makeIntentRegisterActivity(View v){
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    public void makeIntentPasswordForgottenActivity(View v){
        startActivity(new Intent(this, PasswordForgottenActivity.class));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the task flag across recreation; onRestoreInstanceState reads it back to show the
        // progress dialog.
        outState.putBoolean("isTaskWorking", isTaskWorking);//guarda
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Guards against a bundle without the key; the dialog reappears only when a task was
        // marked as started.
        if (savedInstanceState.containsKey("isTaskWorking")
                && savedInstanceState.getBoolean("isTaskWorking")) {

            progressDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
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
