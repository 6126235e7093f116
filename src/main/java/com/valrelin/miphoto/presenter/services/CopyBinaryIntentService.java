/*
 * Copies a binary from a content Uri into a new file in the app's photo folder on the
 * IntentService worker thread. It shows progress in a notification and reports the outcome by
 * local broadcast. makeIntent creates the target file up front and passes it in the "file" extra.
 * onHandleIntent then shows an indeterminate notification, asks Mediator to copy, replaces the
 * notification with the result text, and broadcasts ACTION_COPY_RESPONSE. startNotification must
 * run before finishNotification because it sets mNotifyManager and, on Honeycomb and later,
 * mBuilder.
 */
package com.valrelin.miphoto.presenter.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;
import com.valrelin.miphoto.view.PhotosListActivity;

import java.io.File;

public class CopyBinaryIntentService extends IntentService {

	private static final String TAG = CopyBinaryIntentService.class.getSimpleName();

	/**
	 * The target of the last intent made by makeIntent. Each intent carries its own target in the
	 * "file" extra, which onHandleIntent reads as the copy target and the reported path.
	 */
	private static File mFile;
	private Mediator mMediator;
	private Context mContext;
	/**
	 * One id covers both the progress and result states, so the result replaces the progress entry
	 * instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID_COPY = 14;

	/**
	 * mBuilder is used from Honeycomb on and carries over from startNotification to
	 * finishNotification. mBuilderCompat is rebuilt for each state on older platforms.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationCompat.Builder mBuilderCompat;
	private NotificationManager mNotifyManager;
	/**
	 * Set at the start of every onHandleIntent; only the pre-Honeycomb builders attach it.
	 */
	private PendingIntent pendingIntent; 

	/**
	 * Both constructors pass the fixed worker-thread name "CopyBinaryIntentService".
	 */
	public CopyBinaryIntentService(String name) {
		super("CopyBinaryIntentService");
	}

	/**
	 * The platform calls this no-argument form when it instantiates the service.
	 */
	public CopyBinaryIntentService() {
		super("CopyBinaryIntentService");
	}

	/**
	 * Local broadcast action; its extras are "respuesta" (Mediator's result text) and "path" (the
	 * target file path).
	 */
	public static final String ACTION_COPY_RESPONSE = "com.valrelin.miphoto.presenter.services.CopyBinaryIntentService.RESPONSE";

	/**
	 * The target file is created here, with null passed as the name, before the service runs. The
	 * source Uri travels as the intent data.
	 */
	public static Intent makeIntent(Context context, Uri binfile) {

		mFile = UtilsFile.createFileInMyFolder(context, PhotosListActivity.folder, null);

		return new Intent(context, CopyBinaryIntentService.class).setData(binfile).putExtra("file", mFile);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent emptyIntent = new Intent();
		// Request code 114 with FLAG_UPDATE_CURRENT; the wrapped Intent is empty.
		pendingIntent = PendingIntent.getActivity(this, 114, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Must come first: it sets mNotifyManager, which finishNotification and onDestroy use.
		startNotification();
		
		mMediator = new Mediator(getApplicationContext());

		// The target comes from this request's extra, not the static mFile, so each queued request
		// copies into the file made for it.
		File file = (File) intent.getSerializableExtra("file");
		// The returned string is used verbatim as both the notification text and the broadcast
		// result.
		String respuesta = mMediator.copyBinary(getApplicationContext(), intent.getData(), file);

		// return result
		finishNotification(respuesta);

		
		// The reported path is the target file's path, not the source Uri.
		String path = file.getPath();
		sendBroadcast(respuesta, path);
		
		// Holding the worker for two seconds keeps the result notification up before the service
		// can stop and onDestroy cancels it.
		Utils.sleepMiliSeconds(2000);
		
	}

	private void sendBroadcast(String respuesta, String path) {
		
		Intent intentResult = new Intent(ACTION_COPY_RESPONSE)
								.putExtra("respuesta", respuesta)
								.putExtra("path", path)
								.addCategory(Intent.CATEGORY_DEFAULT);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
		
	}

	private void finishNotification(String respuesta) {

		// Before Honeycomb a fresh builder is made and given pendingIntent. Otherwise the mBuilder
		// from startNotification is updated, and it has no content intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBuilderCompat = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name))
			.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
			.setContentText(respuesta) 
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR) 
			.setTicker(respuesta) //Ticker that flashes on the status bar (Android < 5.0)
			.setProgress(0, 0, false);
			mBuilderCompat.setContentIntent(pendingIntent);

			mNotifyManager.notify(NOTIFICATION_ID_COPY, mBuilderCompat.build());
		}
		else {
			// setProgress(0, 0, false) removes the indeterminate bar that startNotification set.
			mBuilder.setContentTitle(getResources().getString(R.string.app_name))
			.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
			.setContentText(respuesta) //"Finished" message.
			.setTicker(respuesta) 
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, false); //clear the progress bar 

			mNotifyManager.notify(NOTIFICATION_ID_COPY, mBuilder.build());
		}
		
	}
	
	private void startNotification() {
		
		// Fetched here rather than in a constructor because the service Context is only usable
		// once the service is created.
		mNotifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBuilderCompat = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name))
			.setContentText(getResources().getString(R.string.copy_in_progress))
			.setSmallIcon(android.R.drawable.stat_sys_upload) 
			.setTicker(getResources().getString(R.string.copying)) 
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, true) 
			.setContentIntent(pendingIntent);

			mNotifyManager.notify(NOTIFICATION_ID_COPY, mBuilderCompat.build());
		}
		else {
			// Build the notification shown in the drawer
			mBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name))
			.setContentText(getResources().getString(R.string.copy_in_progress))
			.setSmallIcon(android.R.drawable.stat_sys_upload) // icon  from the system
			.setTicker(getResources().getString(R.string.copying)) 
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, true);	// Sets an activity indicator for an operation of indeterminate length

			mNotifyManager.notify(NOTIFICATION_ID_COPY, mBuilder.build());
		}
		
	}

	@Override
	public void onDestroy() {
		Utils.showLog(TAG, "Servicio SEEK onDestroy()");
		// Removes the result notification when the service stops, after its queue is empty.
		mNotifyManager.cancel(NOTIFICATION_ID_COPY);
		super.onDestroy();
	}
	
}
