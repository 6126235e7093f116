/*
 * Lets the user request a new password by email, for either the device or the cloud account.
 * sendNewPassword checks the address, then starts a NewPasswordTask with the mode "device" or
 * "cloud", chosen by which button was pressed. The task hands its result back through
 * onFinishMyNewPasswordTask, which writes it into a TextView. The static isTaskWorking flag is
 * saved with the instance state and read back after the activity is rebuilt, so the progress
 * dialog reappears while a task is running. The ad view follows the lifecycle callbacks, and
 * analytics start and stop with the activity.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.presenter.NewPasswordTask;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.ui.dialogFragment.PasswordForgottenDialog;

public class PasswordForgottenActivity extends AppCompatActivity  implements NewPasswordTask.INewPasswordTaskCallback{

    private final String TAG = getClass().getSimpleName();

    public static boolean isTaskWorking = false;
    private ProgressDialog progressDialog;

    private Context mContext;
    private Activity mActivity;

    // ADS
    private AdView adView;

    /**
     * Static, so the same preferences object that DatosConexionActivity.checkDatosConexion reads
     * stays reachable after onCreate has loaded it.
     */
    public static SharedPreferences mSharedPref;

    // controles de la vista
    private EditText ET_mail;

    // ----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_forgotten);
        mActivity = this;
        mContext = getApplicationContext();

        // ads
        adView = (AdView) findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE);

        // controles de la vista
        ET_mail = (EditText) findViewById(R.id.ET_mail);

        // Si está el task trabajando, mantendremos el boton desactivado.  Tal vez la Activity
        // se ha matado porque el SO ha necesitado memoria, por la el task deberá estar parado
        if (savedInstanceState != null) {
            // A value saved before the activity was rebuilt overrides whatever the static flag
            // held in this process.
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
        }

        //El progessdialog para hacer el task más bonito
        progressDialog = new ProgressDialog(mActivity);
    }

    //**********************************************************//
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public void sendNewPassword(View v) {
        Utils.hideSoftKeyboard(this);

        String mail = ET_mail.getText().toString();

        // The empty check runs first so that a blank field gets "missing" rather than "no valid".
        if (TextUtils.isEmpty(mail)) {
            Utils.showToast(mContext, "Error: Email missing");
            return;
        }

        if(!isValidEmail(mail)) {
            Utils.showToast(mContext, "Error: Email no valid");
            return;
        }


        // lanzar task
        NewPasswordTask newPasswordTask = new NewPasswordTask(mActivity, mContext, progressDialog, this);

        // The pressed button's id picks the mode, and any other id starts nothing. isTaskWorking
        // is set only once a task has actually started.
        switch (v.getId()) {
            case R.id.btn_new_password_device:
                newPasswordTask.empezarTask(mail, "device");
                isTaskWorking = true;
                break;
            case R.id.btn_new_password_cloud:
                // Cloud mode needs stored connection data; without it a red toast is shown and the
                // flag stays unchanged.
                if(DatosConexionActivity.checkDatosConexion(mSharedPref)) {
                    newPasswordTask.empezarTask(mail, "cloud");
                    isTaskWorking = true;
                }
                else {
                    Utils.showToastCustom(mActivity, mActivity.getResources().getString(R.string.no_hosting_data_conexion), "rojo", 0);
                }
                break;
            default:
                break;
        }
    }

    // Recibir la passsword nueva
    @Override
    public void onFinishMyNewPasswordTask(String[] password) {

        TextView tv = (TextView) findViewById(R.id.tv_show_password);

        // A null result is read as an unregistered email. Otherwise the array must hold at least
        // two entries, because only index 1 is shown.
        if (password != null) {
            String texto = password[1];
            tv.setText(texto);
        } else {
            tv.setText("Error, email not registered");
        }
    }

    public void sendNewPasswordFAKE() {

        Utils.hideSoftKeyboard(this);

        // Opens the password_forgotten dialog with the register_again message only when connection
        // data is stored; otherwise it shows the same red toast as the cloud button.
        if(DatosConexionActivity.checkDatosConexion(mSharedPref)) {

            String email = ET_mail.getText().toString();

            // control de datos
            if (TextUtils.isEmpty(email)) {
            }

            if (!isValidEmail(email)) {
            }

            String title = getResources().getString(R.string.password_forgotten);
            String message = getResources().getString(R.string.register_again);

            DialogFragment newFragment = PasswordForgottenDialog.newInstance(title, message);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
        else {
            Utils.showToastCustom(mActivity, mActivity.getResources().getString(R.string.no_hosting_data_conexion), "rojo", 0);
        }
    }


    //---------------------------------------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag so that onCreate and onRestoreInstanceState can read it back after the
        // activity is recreated.
        outState.putBoolean("isTaskWorking", isTaskWorking);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("isTaskWorking")) {
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
            if (isTaskWorking) {
                // onCreate has already built progressDialog before this runs, so the dialog can be
                // shown again for a task that is still running.
                progressDialog.show();
            }
        }
    }

    //  ANALLYTICS ****************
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
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        if (adView != null) {
            // The ad is paused before super.onPause and, in onResume, resumed after
            // super.onResume, so it only runs while the activity is in the foreground.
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
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
