/*
 * Updates the path of a filtered photo in the background by passing the first String array given
 * to execute to Mediator.updatePathFilteredPhoto. A result of exactly "Success udate" is forwarded
 * to onFinishUpdatePathFilterTask. Any other text, including the string returned after
 * cancellation, shows a red error toast.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;

public class UpdatePathFilterTask extends AsyncTask<String[], Void, String> {


    private final String TAG = this.getClass().getSimpleName();


    private final ITaskCallback myInterface;

    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;


    public UpdatePathFilterTask(Activity activity, Context context, final ITaskCallback listener) {
        mContext = context;
        mActivity = activity;
        myInterface = listener;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(String[]... params) {

        // The array is handed over unchanged; what each element means is decided inside
        // updatePathFilteredPhoto.
        if (!isCancelled())
            return mMediator.updatePathFilteredPhoto(mContext, params[0]);
        else
            return "Error, not updated";
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        // This must match the Mediator's return value character for character; UpdatePhotoTask and
        // UpdateStatusTask compare against the same text.
        if (resultado.equals("Success udate")) {
            myInterface.onFinishUpdatePathFilterTask(resultado);
        } else {
            String mensaje = mActivity.getResources().getString(R.string.error_not_saved);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
