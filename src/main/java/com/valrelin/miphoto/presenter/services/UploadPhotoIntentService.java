/*
 * Uploads a photo, given as a Uri, through Mediator on the IntentService worker thread, then
 * broadcasts ACTION_UPLOAD_RESPONSE with the result and the Uri string. The notification goes from
 * an indeterminate bar to the result text. startNotification creates a single support builder with
 * the content intent attached and stores it in mBuilderCompat. finishNotification updates that
 * same builder, so startNotification has to run first. Two-second pauses after the upload and
 * after the broadcast keep each notification state on screen for at least that long.
 */
package com.valrelin.miphoto.presenter.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;

public class UploadPhotoIntentService extends IntentService {

	private static final String TAG = UploadPhotoIntentService.class.getSimpleName();

	private NotificationCompat.Builder mBuilder;
	private NotificationCompat.Builder mBuilderCompat;
	/**
	 * Id 1 is also used by both reminder broadcast receivers, so an upload notification and a
	 * reminder replace each other.
	 */
	private static final int NOTIFICATION_ID_UPLOAD = 1;

	private Mediator mMediator;
	private NotificationManager mNotifyManager;

	private PendingIntent mPendingIntent;
	
	public UploadPhotoIntentService(String name) {
		super("UploadPhotoIntentService");
	}

	public UploadPhotoIntentService() {
		super("UploadPhotoIntentService");
	}

	/**
	 * Local broadcast action; its extras are "respuesta" and "path" (the Uri as a string).
	 */
	public static final String ACTION_UPLOAD_RESPONSE = "com.valrelin.miphoto.presenter.services.UploadPhotoIntentService.RESPONSE";

	public static Intent makeIntent(Context context, Uri photoToUplodad) {

		return new Intent(context, UploadPhotoIntentService.class).setData(photoToUplodad);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent emptyIntent = new Intent();
		// Request code 14 with FLAG_UPDATE_CURRENT; the wrapped Intent is empty.
		mPendingIntent = PendingIntent.getActivity(this, 14, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		startNotification();
		mMediator = new Mediator(getApplicationContext());

		Uri uri = intent.getData();
		// A missing Uri becomes the text "null" here instead of throwing.
		String path = String.valueOf(uri);
		String respuesta = mMediator.uploadPhoto(getApplicationContext(), uri);
		
		// Keeps the progress state visible for two more seconds after Mediator returns.
		Utils.sleepMiliSeconds(2000);
		
		// Only the exact string "Success" is rewritten to "Success uploaded"; other results pass
		// through as returned.
		if (respuesta.equals("Success")) respuesta = "Success uploaded";
		
		// return result
		finishNotification(respuesta);

		sendBroadcast(respuesta, path);
		
		// Delays the service's end so onDestroy does not cancel the result notification at once.
		Utils.sleepMiliSeconds(2000);

	}

	
	private void sendBroadcast(String respuesta, String path) {
		
		Intent intentResult = new Intent(ACTION_UPLOAD_RESPONSE)
							.putExtra("respuesta", respuesta)
							.putExtra("path", path)
							.addCategory(Intent.CATEGORY_DEFAULT);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
		
	}

	/**
	 * The builder from startNotification is reused, so its content intent stays attached.
	 */
	private void finishNotification(String respuesta) {

		mBuilderCompat.setContentTitle(getResources().getString(R.string.app_name) )
		.setProgress(0, 0, false) 
		.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
		.setContentText(respuesta) //"Finished" message.
		.setTicker(respuesta)
		.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR);

		mNotifyManager.notify(NOTIFICATION_ID_UPLOAD, mBuilderCompat.build());
		
	}

	private void startNotification() {
		
		mNotifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Unlike the other services, no when time is set here; finishNotification adds one when it
		// updates this builder.
		mBuilderCompat = new NotificationCompat.Builder(this)
		.setContentTitle(getResources().getString(R.string.app_name))
		.setContentText(getResources().getString(R.string.upload_in_progress))
		.setSmallIcon(android.R.drawable.stat_sys_upload) 
		.setTicker(getResources().getString(R.string.uploading))
		.setProgress(0, 0, true) 
		.setContentIntent(mPendingIntent);

		mNotifyManager.notify(NOTIFICATION_ID_UPLOAD, mBuilderCompat.build());
		
	}

	@Override
	public void onDestroy() {
		Utils.showLog(TAG, "Servicio SEEK onDestroy()");
		// Clears the upload notification when the service stops after its last request.
		mNotifyManager.cancel(NOTIFICATION_ID_UPLOAD);
		super.onDestroy();
	}
	
}
