/*
 * Requests a new password for an email address in the background, using either the device store or
 * the cloud as chosen by empezarTask's id. empezarTask sets mFromWhere and then calls execute, and
 * onPreExecute needs that value to pick the spinner message. doInBackground raises
 * PasswordForgottenActivity.isTaskWorking and calls Mediator.sendNewPassword. onPostExecute
 * dismisses the dialog, lowers the flag and hands the String array to INewPasswordTaskCallback,
 * while onCancelled only lowers the flag.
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
import com.valrelin.miphoto.view.PasswordForgottenActivity;

public class NewPasswordTask extends AsyncTask<String, Void, String[]> {

    private final String TAG = this.getClass().getSimpleName();

    public INewPasswordTaskCallback listener;

    /**
     * This field is static, so all instances share one handle, and each constructor overwrites it
     * with the preferences from its activity.
     */
    private static SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;

    private ProgressDialog progressDialog;
    private Mediator mMediator;
    private String mFromWhere;
    private Context mContext;
    private Activity mActivity;
    private String mMail;

    public NewPasswordTask(Activity activity, Context context, ProgressDialog progressDialog, INewPasswordTaskCallback l) {

        this.mActivity = activity;
        this.mContext = context;
        this.progressDialog = progressDialog;
        this.listener = l;

        mMediator = new Mediator(mContext);

        mSharedPref = mActivity.getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
    }

    /**
     * Ids other than "device" and "cloud" leave mFromWhere null, so onPreExecute throws inside its
     * try and only logs the error.
     */
    public void empezarTask(String email, String id) {

        mMail = email;

        if (id.equals("device"))
            mFromWhere = "device";

        if (id.equals("cloud"))
            mFromWhere = "cloud";

        // The email reaches doInBackground as params[0].
        this.execute(email);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Failures while preparing or showing the dialog are only logged, and the request
            // still runs.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (mFromWhere.equals("device"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.connecting_with_sql));

            if (mFromWhere.equals("cloud"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.connecting_with_internet));

            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cancelling the dialog cancels the task, so onPostExecute does not run: onCancelled
            // clears isTaskWorking, and the listener is not called.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    NewPasswordTask.this.cancel(true);
                }
            });

        } catch (Exception e) {
            Utils.showLogError(TAG, "Error, e: " + e);
        }

    }

    @Override
    protected String[] doInBackground(String... params) {

        // The busy flag is set on the worker thread, only when the task was not cancelled
        // beforehand; a cancelled task returns null, which goes to onCancelled.
        if (!isCancelled()) {
            PasswordForgottenActivity.isTaskWorking = true;
            return mMediator.sendNewPassword(mContext, params[0], mFromWhere);
        } else
            return null;

    }

    @Override
    protected void onPostExecute(String[] resultados) {

        super.onPostExecute(resultados);

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        PasswordForgottenActivity.isTaskWorking = false;

        // The array is passed on exactly as sendNewPassword returned it.
        listener.onFinishMyNewPasswordTask(resultados);

    }

    @Override
    protected void onCancelled(String[] resultados) {
        super.onCancelled(resultados);
        PasswordForgottenActivity.isTaskWorking = false;
    }

    /**
     * Implemented by the caller to receive the result array from sendNewPassword.
     */
    public interface INewPasswordTaskCallback {
        void onFinishMyNewPasswordTask(String resultados[]);
    }

}
