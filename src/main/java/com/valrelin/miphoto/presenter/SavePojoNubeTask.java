/*
 * Uploads one Photo to the cloud through Mediator.savePojoNube. On an exact "Success" it returns
 * that same Photo to ITaskCallback.onFinishSavePojoNubeTask, so the caller knows which photo was
 * stored. Any other result is shown word for word in a red toast.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Utils;

public class SavePojoNubeTask extends AsyncTask<Photo, Void, String> {

    private final String TAG = this.getClass().getSimpleName();

    private ITaskCallback mListener;

    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;
    private Photo mPhoto;

    public SavePojoNubeTask(Activity activity, Context context, final ITaskCallback listener) {
        mContext = context;
        mActivity = activity;
        mListener = listener;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(Photo... params) {
        // The photo is kept in a field because onPostExecute receives only the result string but
        // still needs the photo for the callback; it is stored even when the task was cancelled.
        mPhoto = params[0];

        if (!isCancelled())
            return mMediator.savePojoNube(mContext, params[0]);
        else
            return "Error";

    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        if (resultado.equals("Success")) {
            mListener.onFinishSavePojoNubeTask(resultado, mPhoto);
        } else {
            // The toast text is the result string itself, so a cancelled task shows "Error".
            Utils.showToastCustom(mContext, resultado, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
