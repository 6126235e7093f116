/*
 * Saves one Photo to local storage through Mediator.savePhoto in the background. When the result
 * is exactly "Success saved" it opens PhotosListActivity and finishes the current activity. Any
 * other result shows a red toast built from the error_not_saved_in_sqlite resource.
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

public class SavePojoTask extends AsyncTask<Photo, Void, String> {


    private final String TAG = this.getClass().getSimpleName();


    private final ITaskCallback myInterface;

    private Mediator mMediator;
    private Context mContext;
    private Activity mActivity;


    public SavePojoTask(Activity activity, Context context, final ITaskCallback listener) {
        mContext = context;
        mActivity = activity;
        myInterface = listener;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected String doInBackground(Photo... params) {

        // If the task was cancelled, "Error, not saved" is returned; it fails the success match
        // and produces the toast.
        if (!isCancelled())
            return mMediator.savePhoto(mContext, params[0]);
        else
            return "Error, not saved";
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);

        if (resultado.equals("Success saved")) {
            // The list is started before the current activity finishes, so Back from the list does
            // not return to the finished screen.
            mActivity.startActivity(new Intent(mContext, PhotosListActivity.class));
            mActivity.finish();
        } else {
            String mensaje = mActivity.getResources().getString(R.string.error_not_saved_in_sqlite);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
