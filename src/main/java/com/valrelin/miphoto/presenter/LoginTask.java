/*
 * Checks a user's credentials in the background against either the device or the cloud, as chosen
 * by the id given to empezarTask. empezarTask must be the entry point: it stores the source in
 * mFromWhere before calling execute, and onPreExecute reads it to pick the spinner message.
 * doInBackground clears the stored login status and asks Mediator.checkLogin. onPostExecute then
 * dismisses the dialog, lowers LoginActivity.isTaskWorking and passes the status string to the
 * ILoginTaskCallback.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.LoginActivity;

public class LoginTask extends AsyncTask<String, Void, String> {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * onPostExecute calls this listener every time it runs and passes it whatever status
     * checkLogin returned.
     */
    public ILoginTaskCallback listener;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;

    private ProgressDialog progressDialog;
    private Mediator mMediator;
    private String mFromWhere;
    private Context mContext;
    private Activity mActivity;
    private String mName;
    private String mPassword;

    public LoginTask(Activity activity, Context context, ProgressDialog progressDialog, ILoginTaskCallback l) {
        this.mActivity = activity;
        this.mContext = context;
        this.progressDialog = progressDialog;
        this.listener = l;

        mSharedPref = mActivity.getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
        mMediator = new Mediator(mContext);
    }

    /**
     * Only "device" and "cloud" set mFromWhere. With any other id it stays null, the equals call
     * in onPreExecute throws, and the catch there logs the error instead of showing the dialog.
     */
    public void empezarTask(String userName, String psw, String id) {
        mName = userName;
        mPassword = psw;

        if (id.equals("device"))
            mFromWhere = "device";

        if (id.equals("cloud"))
            mFromWhere = "cloud";

        // The credentials reach doInBackground as params[0] and params[1], in this order.
        this.execute(userName, psw);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Any exception while setting up or showing the dialog is caught and only logged, so
            // the login still runs, just without a visible spinner.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (mFromWhere.equals("device"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.iniciando_sesion));

            if (mFromWhere.equals("cloud"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.connecting_with_internet));

            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
            // onPostExecute, so only the flag is reset and the listener is not called.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    LoginTask.this.cancel(true);
                }
            });

        } catch (Exception e) {
            Utils.showLogError(TAG, "Error e " + e);
        }

    }

    @Override
    protected String doInBackground(String... params) {

        // Reset the stored login status before checking the credentials
        mEditor = mSharedPref.edit();
        mEditor.putBoolean("login_status", false);
        mEditor.apply();

        // Cancellation is checked only once, before the call. A cancel that arrives during
        // checkLogin lets the call finish, and AsyncTask then delivers its result to onCancelled
        // rather than onPostExecute.
        if (!isCancelled())
            return mMediator.checkLogin(mContext, params[0], params[1], mFromWhere);
        else
            return null;
    }

    @Override
    protected void onPostExecute(String status) {

        super.onPostExecute(status);

        // The dialog is dismissed only if it is still showing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        LoginActivity.isTaskWorking = false;

        listener.onFinishMyLoginTask(status);

    }

    @Override
    protected void onCancelled(String status) {
        super.onCancelled(status);
        LoginActivity.isTaskWorking = false;
    }

    /**
     * Implemented by the screen that starts the login, to receive the status string from
     * checkLogin.
     */
    public interface ILoginTaskCallback {
        void onFinishMyLoginTask(String resultado);
    }

}
