/*
 * Updates a status in the background with Mediator.updateStatus, passing the first String array
 * given to execute. Success has no visible effect. Only a result other than "Success udate" does
 * something: it shows a red toast.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;

public class UpdateStatusTask extends AsyncTask<String[], Void, String> {


    private final String TAG = this.getClass().getSimpleName();


    private final ITaskCallback myInterface;

    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;


    public UpdateStatusTask(Activity activity, Context context, final ITaskCallback listener) {
        mContext = context;
        mActivity = activity;
        myInterface = listener;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(String[]... params) {

        // If the task was cancelled, "Error, not updated" is returned, so a cancelled task also
        // shows the toast.
        if (!isCancelled())
            return mMediator.updateStatus(mContext, params[0]);
        else
            return "Error, not updated";
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        // Only failure is handled here; a matching result makes no callback and shows no message.
        if (!resultado.equals("Success udate")) {
            String mensaje = mActivity.getResources().getString(R.string.error_not_update_status);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }

    }
}
