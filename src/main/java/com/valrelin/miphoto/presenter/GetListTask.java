/*
 * Loads the photo list through Mediator.getListPhotos off the UI thread and hands it to an
 * ITaskCallback on the UI thread. While the load runs it raises the static
 * PhotosListActivity.isTaskWorking flag, and it lowers the flag in onPostExecute, so the activity
 * can tell whether a load is in progress. A null list is reported with a red toast instead of the
 * callback.
 */
package com.valrelin.miphoto.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.PhotosListActivity;

import java.util.List;

public class GetListTask extends AsyncTask<Void, Void, List<Photo>> {

    private final String TAG = this.getClass().getSimpleName();


    private final ITaskCallback myInterface;

    private Context mContext;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    private Mediator mMediator;

    public GetListTask(Activity activity, Context context, final ITaskCallback listener, ProgressDialog progress) {
        mContext = context;
        mActivity = activity;
        myInterface = listener;
        mProgressDialog = progress;
        mMediator = new Mediator(mContext);
    }

    @Override
    protected List<Photo> doInBackground(Void... params) {
        // The flag is raised on the worker thread, and only when the task was not cancelled before
        // this point.
        if (!isCancelled()) {
            PhotosListActivity.isTaskWorking = true;
            return mMediator.getListPhotos(mContext);
        } else
            return null;
    }

    @Override
    protected void onPostExecute(List<Photo> photosList) {
        super.onPostExecute(photosList);
        // The flag is cleared before the null check so that both the callback path and the toast
        // path leave it down.
        PhotosListActivity.isTaskWorking = false;

        // Only the list itself is checked; an empty but non-null list still goes to
        // onFinishGetListTask.
        if (photosList != null)
            myInterface.onFinishGetListTask(photosList);
        else {
            String mensaje = mActivity.getResources().getString(R.string.error_getting_list);
            Utils.showToastCustom(mContext, mensaje, "rojo", Toast.LENGTH_SHORT);
        }
    }
}
