/*
 * Posts a photo reminder notification whenever a broadcast arrives, and tapping it opens
 * MainActivity with an empty "path" extra. onReceive wraps the MainActivity intent in a
 * PendingIntent, picks a builder based on the platform level, and posts under a fixed id, so a new
 * reminder replaces one still showing. The incoming intent's contents are never read.
 */
package com.valrelin.miphoto.presenter.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.MainActivity;

import java.text.DateFormat;
import java.util.Date;

public class NotificationA_BroadcastReceiver extends BroadcastReceiver {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Id 1 is also used by NotificationRA_BroadcastReceiver and UploadPhotoIntentService, so
	 * posting with it replaces any of their notifications still on screen.
	 */
	private final static int ID_NOTIFICACION_CREAR = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent(context, MainActivity.class)
				.putExtra("path", "");

		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated broadcasts reuse one
		// PendingIntent and refresh its extras.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Below Honeycomb the support builder also sets ticker, lights and content info. The other
		// branch uses the framework builder with auto-cancel, so a tap dismisses that
		// notification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Build the notification shown in the drawer
			NotificationCompat.Builder mBuilderCompat = new NotificationCompat.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentText(context.getString(R.string.time_for_photo))
					.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR) 
					.setContentInfo(context.getString(R.string.more_info))
					.setTicker(context.getString(R.string.take_another_photo))
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_camara1))
					.setLights(Color.RED, 3000, 1000);

			// Without this the pre-Honeycomb notification would have no tap action.
			mBuilderCompat.setContentIntent(mPendingIntent);
			mNotificationManager.notify(ID_NOTIFICACION_CREAR, mBuilderCompat.build());

		}
		else {
			// Both branches play the same raw sound resource, addressed by an android.resource Uri
			// built from the package name and resource id.
			Notification.Builder notificationBuilder = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.time_for_photo))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setAutoCancel(true)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_camara1))
					.setContentIntent(mPendingIntent);
			mNotificationManager.notify(ID_NOTIFICACION_CREAR, notificationBuilder.build());

		}
		
		// Logs when the notification was posted, in the default locale's date-time format.
		Utils.showLog(TAG, "Notification at: " 
				+ DateFormat.getDateTimeInstance().format(new Date()));
	}
	
}
