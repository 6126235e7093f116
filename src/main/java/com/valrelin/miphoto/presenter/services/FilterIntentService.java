package com.valrelin.miphoto.presenter.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;
import com.valrelin.miphoto.view.PhotosListActivity;

import java.io.File;

public class FilterIntentService extends IntentService {

	private static final String TAG = FilterIntentService.class.getSimpleName();

	private Mediator mMediator; 
	private Context mContext;
	private static File mFile;
	
	/**
	 * One id for progress and result, so the result replaces the progress entry.
	 */
	private static final int NOTIFICATION_ID_FILTER = 141;

	private NotificationCompat.Builder mBuilderCompat;
	private NotificationManager mNotifyManager;
	private PendingIntent pendingIntent; 
	
	public FilterIntentService(String name) {
		super("FilterIntentService");
	}

	public FilterIntentService() {
		super("FilterIntentService");
	}

	/**
	 * Local broadcast action; its extras are "respuesta", "path" (the source Uri string) and
	 * "pathFiltered".
	 */
	public static final String ACTION_FILTER_RESPONSE = "com.valrelin.miphoto.presenter.services.FilterIntentService.RESPONSE";

	public static Intent makeIntent(Context context, Uri uri) {

		// Only the source Uri is sent; the output file name is chosen inside the service.
		return new Intent(context, FilterIntentService.class).setData(uri);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent emptyIntent = new Intent();
		pendingIntent = PendingIntent.getActivity(this, 114, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		startNotification();
		// The name is "filter_" plus the value of Utils.getDiaYHora() plus ".jpg", so two requests
		// that get the same value share one name.
		String newName = "filter_" + Utils.getDiaYHora() + ".jpg";
		File file = UtilsFile.createFileInMyFolder(getApplicationContext(), PhotosListActivity.folder_filter, newName);
		// This is built whether or not filtering succeeds, so pathFiltered is always sent and
		// receivers must check respuesta before using it.
		String pathFiltered = "file://" + file.getPath();
		
		Uri uri = intent.getData();
		String path = String.valueOf(uri);
		// Stays the result unless a bitmap is returned.
		String respuesta = "Error, not filtered";

		// A null bitmap leaves the error result and nothing is written to the file.
		Bitmap bitmap = new Mediator().getFilteredBitmap(getApplicationContext(), uri);

		if (bitmap != null) {
			respuesta = "Success filter";
			UtilsFile.saveBitmapInFile(file, bitmap);
		}

		// return result
		finishNotification(respuesta);

		sendBroadcast(respuesta, path, pathFiltered);
		
		// The two-second pause keeps the result notification visible before the service may stop
		// and onDestroy cancels it.
		Utils.sleepMiliSeconds(2000);
		
	}

	private void sendBroadcast(String respuesta, String path, String pathFiltered) {
		
		Intent intentResult = new Intent(ACTION_FILTER_RESPONSE)
		.putExtra("respuesta", respuesta)
		.putExtra("path", path)
		.putExtra("pathFiltered", pathFiltered)
		.addCategory(Intent.CATEGORY_DEFAULT);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
		
	}

	private void finishNotification(String respuesta) {


		// A fresh builder is made for the result and pendingIntent is attached again.
		mBuilderCompat = new NotificationCompat.Builder(this)
		.setContentTitle(getResources().getString(R.string.app_name) )
		.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
		.setContentText(respuesta) //"Finished" message.
		.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
		.setTicker(respuesta)
		.setProgress(0, 0, false); //clear the progress bar 

		mBuilderCompat.setContentIntent(pendingIntent);

		mNotifyManager.notify(NOTIFICATION_ID_FILTER, mBuilderCompat.build());
		
	}
	
	private void startNotification() {
		
		Utils.showLog(TAG, "startNotification()");

		mNotifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilderCompat = new NotificationCompat.Builder(this)
		.setContentTitle(getResources().getString(R.string.app_name))
		.setContentText(getResources().getString(R.string.filter_in_progress))
		.setSmallIcon(android.R.drawable.stat_sys_upload) 
		.setTicker(getResources().getString(R.string.filtering)) 
		.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
		.setProgress(0, 0, true) 
		.setContentIntent(pendingIntent);

		mNotifyManager.notify(NOTIFICATION_ID_FILTER, mBuilderCompat.build());
		
		
	}

	@Override
	public void onDestroy() {
		Utils.showLog(TAG, "Servicio SEEK onDestroy()");
		// Removes the filter notification when the service stops.
		mNotifyManager.cancel(NOTIFICATION_ID_FILTER);
		super.onDestroy();
	}

}
