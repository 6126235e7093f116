/*
 * Posts a photo reminder notification on each broadcast received, opening MainActivity with an
 * empty "path" extra when tapped. The flow matches NotificationA_BroadcastReceiver, but the
 * content text is literal and differs by branch: "-Time for a Photo" before Honeycomb and "+Time
 * for a Photo" otherwise. The text on screen therefore shows which builder ran. The incoming
 * intent's contents are not read.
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

public class NotificationRA_BroadcastReceiver extends BroadcastReceiver {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Shares id 1 with NotificationA_BroadcastReceiver and UploadPhotoIntentService, so whichever
	 * posts last replaces the others' notification.
	 */
	private final static int ID_NOTIFICACION_CREAR = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent(context, MainActivity.class)
				.putExtra("path", "");

		// FLAG_UPDATE_CURRENT with request code 0 means every receipt reuses the same
		// PendingIntent and only refreshes its extras.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The pre-Honeycomb branch uses the support builder and adds ticker, lights, content info
		// and defaults. It does not set auto-cancel, so the notification stays after a tap.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Build the notification shown in the drawer
			NotificationCompat.Builder mBuilderCompat = new NotificationCompat.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentText("-Time for a Photo")
					.setWhen(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR)
					.setContentInfo("more info")
					.setTicker("Make another photo") //Ticker that flashes on the status bar (Android < 5.0)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_camara1))
					.setDefaults(Notification.DEFAULT_VIBRATE) // requires VIBRATE permission
					.setLights(Color.RED, 3000, 1000);

			// Attaching the content intent here gives the older-platform notification its tap
			// action into MainActivity.
			mBuilderCompat.setContentIntent(mPendingIntent);
			mNotificationManager.notify(ID_NOTIFICACION_CREAR, mBuilderCompat.build());

		}
		else {
			// On Honeycomb and later the framework builder is used, and auto-cancel removes the
			// notification once it is tapped.
			Notification.Builder notificationBuilder = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText("+Time for a Photo")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setAutoCancel(true)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_camara1))
					.setContentIntent(mPendingIntent);
			mNotificationManager.notify(ID_NOTIFICACION_CREAR, notificationBuilder.build());

		}
		
		// Records the posting time using the default locale's date-time style.
		Utils.showLog(TAG, "Notification at: " 
				+ DateFormat.getDateTimeInstance().format(new Date()));
	}
	
}
