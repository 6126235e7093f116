/*
 * Deletes a photo through Mediator on the IntentService worker thread, shows progress and result
 * in a notification, and reports back by local broadcast. makeIntent packs the photo Uri as data
 * along with a caller-supplied index. onHandleIntent shows a progress notification tagged with the
 * index and runs the delete. It rewrites a plain "Success" result and broadcasts
 * ACTION_DELETE_BYNARY_RESPONSE with the result, Uri string and index, so a receiver can match
 * replies to requests. startNotification must run first because it sets mNotifyManager and the
 * builder that finishNotification reuses on newer platforms.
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

public class DeleteBinaryIntentService extends IntentService {

	private static final String TAG = DeleteBinaryIntentService.class.getSimpleName();
	
	private Mediator mMediator;
	
	/**
	 * Every delete shares id 10, so the progress and result of each request replace those of the
	 * one before.
	 */
	private static final int NOTIFICATION_ID = 10;
	
	private NotificationCompat.Builder mBuilder;
	private NotificationCompat.Builder mBuilderCompat;
	private NotificationManager mNotifyManager;
	private PendingIntent pendingIntent;

	public DeleteBinaryIntentService(String name) {
		super("DeleteBinaryIntentService");
	}

	public DeleteBinaryIntentService() {
		super("DeleteBinaryIntentService");
	}

	/**
	 * Local broadcast action; its extras are "respuesta", "path" (the Uri as a string) and
	 * "index".
	 */
	public static final String ACTION_DELETE_BYNARY_RESPONSE = "com.valrelin.miphoto.presenter.services.DeleteBinaryIntentService.RESPONSE";

	/**
	 * The index is passed unchanged to the tickers and the response broadcast; the service never
	 * interprets it.
	 */
	public static Intent makeIntent(Context context, Uri uriPhoto, int index) {

		return new Intent(context, DeleteBinaryIntentService.class).setData(uriPhoto).putExtra("index", index);
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent emptyIntent = new Intent();
		pendingIntent = PendingIntent.getActivity(this, 114, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri uri = intent.getData();
		// String.valueOf turns a missing Uri into the text "null" rather than throwing, so the
		// broadcast path would then be "null".
		String path = String.valueOf(uri);
		// A request without an index is treated as index 0.
		int index = intent.getIntExtra("index", 0);
		
		startNotification(index);
		mMediator = new Mediator(getApplicationContext());
		
		String respuesta = mMediator.deleteBinaryPhoto(getApplicationContext(), uri);
		
		// Only the exact string "Success" becomes "Success deleted"; any other result, such as an
		// error message, passes through unchanged.
		if (respuesta.equals("Success")) {
			respuesta = "Success deleted";
		}
			

		finishNotification(respuesta, index);

		// This service does not pause before returning. When this is the last queued request,
		// onDestroy can cancel the result notification soon after it is posted.
		sendBroadcast(respuesta, path, index);
		
	}

	private void sendBroadcast(String respuesta, String path, int index) {
		
		Intent intentResult = new Intent(ACTION_DELETE_BYNARY_RESPONSE)
					.putExtra("respuesta", respuesta)
					.putExtra("path", path)
					.putExtra("index", index)
					.addCategory(Intent.CATEGORY_DEFAULT);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
	}

	private void finishNotification(String respuesta, int index) {
		
		// For example, result "Success deleted" with index 3 gives the ticker "Success deleted 3".
		String myTicker = respuesta + " " + index;
		
		// Pre-Honeycomb rebuilds the builder and attaches pendingIntent; the newer branch updates
		// mBuilder as left by startNotification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBuilderCompat = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name) )
			.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
			.setContentText(respuesta) 
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR) 
			.setTicker(myTicker)
			.setProgress(0, 0, false);

			mBuilderCompat.setContentIntent(pendingIntent);

			mNotifyManager.notify(NOTIFICATION_ID, mBuilderCompat.build());
		}
		else {
			mBuilder.setContentTitle(getResources().getString(R.string.app_name) )
			.setSmallIcon(android.R.drawable.stat_sys_upload_done) // icon  from the system
			.setContentText(respuesta) 
			.setTicker(myTicker)
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, false); //clear the progress bar 

			mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
		
	}
	
	private void startNotification(int index) {
		
		mNotifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Two spaces separate the label from the index here, e.g. "<deleting text>  3", while
		// finishNotification uses one.
		String myTicker = getResources().getString(R.string.deleting) + "  " + index;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBuilderCompat = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name))
			.setContentText(getResources().getString(R.string.delete_in_progress))
			.setSmallIcon(android.R.drawable.stat_sys_upload) 
			.setTicker(myTicker)
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, true)
			.setContentIntent(pendingIntent);

			mNotifyManager.notify(NOTIFICATION_ID, mBuilderCompat.build());
		}
		else {
			// Build the notification shown in the drawer
			mBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(getResources().getString(R.string.app_name))
			.setContentText(getResources().getString(R.string.delete_in_progress))
			.setSmallIcon(android.R.drawable.stat_sys_upload) // icon  from the system
			.setTicker(myTicker)
			.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
			.setProgress(0, 0, true);	// Sets an activity indicator for an operation of indeterminate length

			mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
		
	}

	@Override
	public void onDestroy() {
		Utils.showLog(TAG, "Servicio SEEK onDestroy()");
		// Clears whichever delete notification is showing when the service stops.
		mNotifyManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
	
}
