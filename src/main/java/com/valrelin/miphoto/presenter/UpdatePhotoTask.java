/*
 * Updates one Photo through Mediator.updatePhoto in the background. When the result is exactly
 * "Success udate" it reopens PhotosListActivity and finishes the current activity; any other
 * result shows a red toast. It takes no callback, so moving to the list screen is its only signal
 * of success.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.PhotosListActivity;

public class UpdatePhotoTask extends AsyncTask<Photo, Void, String> {


    private final String TAG = this.getClass().getSimpleName();


    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;


    public UpdatePhotoTask(Activity activity, Context context) {
        mContext = context;
        mActivity = activity;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(Photo... params) {

        // If the task was cancelled, "Error, not updated" is returned, which leads to the error
        // toast.
        if (!isCancelled())
            return mMediator.updatePhoto(mContext, params[0]);
        else
            return "Error, not updated";
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        if (resultado.equals("Success udate")) {
            // The current activity finishes after the list is started, so it is not left on the
            // back stack beneath the list.
            mActivity.startActivity(new Intent(mContext, PhotosListActivity.class));
            mActivity.finish();
        } else {
            String mensaje = mActivity.getResources().getString(R.string.error_not_saved);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
