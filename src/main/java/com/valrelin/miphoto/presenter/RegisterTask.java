/*
 * Registers a new user in the background, either on the device or in the cloud as chosen by
 * empezarTask's id. empezarTask stores the source in mFromWhere and then calls execute, and
 * onPreExecute reads it to pick the spinner message. doInBackground raises
 * RegisterActivity.isTaskWorking and calls Mediator.register. onPostExecute dismisses the dialog,
 * lowers the flag and passes the status to IRegisterTaskCallback, while a cancelled task only
 * lowers the flag in onCancelled.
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
import com.valrelin.miphoto.view.RegisterActivity;

public class RegisterTask extends AsyncTask<String, Void, String> {

    private final String TAG = this.getClass().getSimpleName();

    public IRegisterTaskCallback listener;

    /**
     * This field is static, so all instances share it, and each new task reassigns it from its own
     * activity.
     */
    private static SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;

    private ProgressDialog progressDialog;
    private Mediator mMediator;
    private String mFromWhere;
    private Context mContext;
    private Activity mActivity;
    private String mName;
    private String mPassword;
    private String mMail;

    public RegisterTask(Activity activity, Context context, ProgressDialog progressDialog, IRegisterTaskCallback l) {
        this.mActivity = activity;
        this.mContext = context;
        this.progressDialog = progressDialog;
        this.listener = l;

        mMediator = new Mediator(mContext);

        mSharedPref = mActivity.getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
    }

    /**
     * Any id other than "device" or "cloud" leaves mFromWhere null; onPreExecute's equals call
     * then throws, and the catch only logs it.
     */
    public void empezarTask(String user, String psw, String email, String id) {

        mName = user;
        mPassword = psw;
        mMail = email;

        if (id.equals("device"))
            mFromWhere = "device";

        if (id.equals("cloud"))
            mFromWhere = "cloud";

        // The parameters keep this order, so doInBackground reads user, password and email as
        // params[0], params[1] and params[2] and forwards them in the same order.
        this.execute(user, psw, email);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Errors while building or showing the dialog are caught and logged, and registration
            // goes ahead without the spinner.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            if (mFromWhere.equals("device"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.registrando_usuario));

            if (mFromWhere.equals("cloud"))
                progressDialog.setMessage(mActivity.getResources().getString(R.string.connecting_with_internet));

            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cancelling the dialog cancels the task, so onPostExecute does not run: onCancelled
            // clears isTaskWorking, and the listener is not called.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    RegisterTask.this.cancel(true);
                }
            });

        } catch (Exception e) {
            Utils.showLogError(TAG, "Error, e: " + e);
        }

    }

    @Override
    protected String doInBackground(String... params) {

        // The flag is raised on the worker thread only if the task was not cancelled before it
        // started; otherwise null is returned and onCancelled runs.
        if (!isCancelled()) {
            RegisterActivity.isTaskWorking = true;
            // register takes no Context argument; the Mediator was already built with mContext in
            // the constructor.
            return mMediator.register(params[0], params[1], params[2], mFromWhere);
        } else
            return null;

    }

    @Override
    protected void onPostExecute(String status) {

        super.onPostExecute(status);

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        RegisterActivity.isTaskWorking = false;

        // The listener receives the status string exactly as register returned it.
        listener.onFinishMyRegisterTask(status);

    }

    @Override
    protected void onCancelled(String status) {
        super.onCancelled(status);
        RegisterActivity.isTaskWorking = false;
    }

    /**
     * Implemented by the registering screen to receive the status from Mediator.register.
     */
    public interface IRegisterTaskCallback {
        void onFinishMyRegisterTask(String resultado);
    }

}
