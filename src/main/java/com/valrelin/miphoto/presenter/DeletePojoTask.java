/*
 * Deletes a stored photo record in the background. The caller passes a String array to execute.
 * doInBackground hands the first array to Mediator.deletePojo, and onPostExecute either reports
 * the result string to the ITaskCallback or shows a red toast.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;

public class DeletePojoTask extends AsyncTask<String[], Void, String> {

    private final String TAG = this.getClass().getSimpleName();

    private final ITaskCallback myInterface;

    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;

    public DeletePojoTask(Activity activity, Context context, final ITaskCallback listener) {
        mContext = context;
        mActivity = activity;
        myInterface = listener;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(String[]... params) {
        // If the task was cancelled before the work starts, the delete is skipped and "Error" is
        // returned, which onPostExecute handles like any other failure.
        if (!isCancelled())
            return mMediator.deletePojo(mContext, params[0]);
        else
            return "Error";
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        // Success is matched by exact text, so any other string from the Mediator, including
        // "Error", gives the error toast and no callback.
        if (resultado.equals("Success deleted")) {
            myInterface.onFinishDeletePojoTask(resultado);
        } else {
            String mensaje = mActivity.getResources().getString(R.string.error_not_deleted);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
