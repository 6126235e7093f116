/*
 * Lets the user pick a time of day and one of four repeat intervals (2 minutes, hour, day, week)
 * for a reminder. Checking a box reads the picker, pushes that time forward until it lies in the
 * future and stores hour, minute and interval in shared preferences. It then schedules two
 * broadcasts: a one-shot to NotificationA_BroadcastReceiver at that time, and a repeating one to
 * NotificationRA_BroadcastReceiver starting one interval later. Unchecking a box cancels both
 * alarms and blanks the stored values. On creation the stored values decide which box appears
 * checked. interval_choosen must be set before setTimeForAlarm runs, because its catch-up loop
 * steps by it.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.presenter.broadcast.NotificationA_BroadcastReceiver;
import com.valrelin.miphoto.presenter.broadcast.NotificationRA_BroadcastReceiver;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;

import java.util.Calendar;

/**
 * Covers the pre-API-23 TimePicker getters used in setTimeForAlarm.
 */
@SuppressWarnings("deprecation")
public class ReminderActivity extends AppCompatActivity {
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Holds the application context, used for toasts.
	 */
	protected  static Context context;
	protected Activity activity;

	private AdView adView;

	private TimePicker mTimePicker;
	private TextView mTV_title_checkbox;
	private TextView mTV_alarmTime;
	private CheckBox mCheckBox_2min;
	private CheckBox mCheckBox_hour;
	private CheckBox mCheckBox_day;
	private CheckBox mCheckBox_week;

	// Shared Preferences
	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor editor;

	/**
	 * Re-fetched in every create and cancel method, so it never needs to survive between calls.
	 */
	private AlarmManager mAlarmManager;

	private Intent mIntentA;
	private PendingIntent mPendingIntentA;

	private Intent mIntentRA;
	private PendingIntent mPendingIntentRA;

	private String alarmHour, alarmMinute;
	private long alarmTimeMillis;
	/**
	 * 2 × 60 × 1000 = 120,000 ms.
	 */
	private final int MY_INTERVAL_2_MINUTES = 2 * 60 * 1000;
	/**
	 * 1000 × 60 × 60 = 3,600,000 ms.
	 */
	private final int MY_INTERVAL_HOUR =  1000 * 60 * 60;
	/**
	 * Step used by the catch-up loop in setTimeForAlarm; onCheckboxClicked sets it just before
	 * each call.
	 */
	private int interval_choosen;
	/**
	 * 3,600,000 × 24 = 86,400,000 ms.
	 */
	private final int MY_INTERVAL_DAY = MY_INTERVAL_HOUR * 24;
	/**
	 * 86,400,000 × 7 = 604,800,000 ms, which still fits in an int (limit about 2,147,483,647).
	 */
	private final int MY_INTERVAL_WEEK = MY_INTERVAL_DAY * 7;


	/////////////////////////////
	// ON CREATE
	/////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_layout);
		Utils.showLog(TAG, "onCreate");

		context = getApplicationContext();
		activity = this;

		// AdMob
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);


		// Time Picker
		mTV_alarmTime = (TextView) findViewById(R.id.TV_alarmTime);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		// The listener only logs; the chosen time is read from the picker when a box is clicked.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Utils.showLog(TAG, "onTimeChanged(" + hourOfDay + " " + minute);
			}
		});

		mTV_title_checkbox = (TextView) findViewById(R.id.TV_title_checkbox);
		mCheckBox_2min = (CheckBox) findViewById(R.id.CheckBoxReminder2min);
		mCheckBox_hour = (CheckBox) findViewById(R.id.CheckBoxReminderHour);
		mCheckBox_day = (CheckBox) findViewById(R.id.CheckBoxReminderDay);
		mCheckBox_week = (CheckBox) findViewById(R.id.CheckBoxReminderWeek);

		// pongo todo a blanco y negro por ejemplo
		initAllViewsClean();

		// Empty strings are the default here and are also what cancelEverything writes, so both
		// mean no reminder.
		mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
		alarmHour = mSharedPref.getString("hour", "");
		alarmMinute = mSharedPref.getString("minute", "");
		Utils.showLog(TAG, "Shared Preferences: " + alarmHour + " " + alarmMinute);

		// si tengo datos guardados del reloj
		if(!alarmHour.equals("") && !alarmMinute.equals("")) {
			// The interval is looked at only when both hour and minute are stored.
			String intervalo_pref = mSharedPref.getString("interval", "");
			Utils.showLog(TAG, "intervalo_pref: " + intervalo_pref);

			// si tengo datos de algun checkBox pintar el textos correspondiente
			if(intervalo_pref.equals("2min"))
				showPreferences2min();
			// The checks are separate ifs, but the stored values are distinct, so at most one view
			// runs; an empty or unknown value keeps the cleared view.
			if(intervalo_pref.equals("hour"))
				showPreferencesHour();
			if(intervalo_pref.equals("day"))
				showPreferencesDay();
			if(intervalo_pref.equals("week"))
				showPreferencesWeek();
		}

	}


	//////////////////////////
	// MY ON CLICK
	//////////////////////////

	// dejar todo bien
	private void initAllViewsClean(){
		// Resource id 0 removes any background left from an active reminder.
		mTV_alarmTime.setBackgroundResource(0);
		mTV_alarmTime.setText(getResources().getString(R.string.notification_desactivated));

		mTV_title_checkbox.setText(getResources().getString(R.string.click_to_set_notification_every));

		// 2 minutos
		mCheckBox_2min.setText(getResources().getString(R.string.minutes2));
		mCheckBox_2min.setChecked(false);
		mCheckBox_2min.setTextColor(Color.BLACK);

		// hora
		mCheckBox_hour.setText(getResources().getString(R.string.hour));
		mCheckBox_hour.setChecked(false);
		mCheckBox_hour.setTextColor(Color.BLACK);

		// day
		mCheckBox_day.setText(getResources().getString(R.string.day));
		mCheckBox_day.setChecked(false);
		mCheckBox_day.setTextColor(Color.BLACK);

		// week
		mCheckBox_week.setText(getResources().getString(R.string.week));
		mCheckBox_week.setChecked(false);
		mCheckBox_week.setTextColor(Color.BLACK);
	}


	// mostrar preferencias  2min
	private void showPreferences2min(){
		// color
		mCheckBox_2min.setTextColor(Color.RED);
		mCheckBox_hour.setTextColor(Color.BLACK);
		mCheckBox_day.setTextColor(Color.BLACK);
		mCheckBox_week.setTextColor(Color.BLACK);
		// Checked
		mCheckBox_2min.setChecked(true);
		mCheckBox_hour.setChecked(false);
		mCheckBox_day.setChecked(false);
		mCheckBox_week.setChecked(false);

		// Builds the label from alarmHour and alarmMinute, which come from preferences or
		// setTimeForAlarm, e.g. "... 9 : 05 ...". The same text is also toasted, so restoring a
		// saved reminder in onCreate shows a toast too.
		String resp = getResources().getString(R.string.notification_set_at) + " "
			+ alarmHour + " : " + alarmMinute + " " + getString(R.string.every_2_min);
		mTV_alarmTime.setText(resp);
		mTV_alarmTime.setBackgroundResource(R.color.verde_claro_android);
		Utils.showToast(context, resp);

		// msg
		mTV_title_checkbox.setText(getResources().getString(R.string.unclick_to_delete_alarm));
	}

	// mostrar preferencias hora
	private void showPreferencesHour(){
		// color
		mCheckBox_2min.setTextColor(Color.BLACK);
		mCheckBox_hour.setTextColor(Color.RED);
		mCheckBox_day.setTextColor(Color.BLACK);
		mCheckBox_week.setTextColor(Color.BLACK);
		// Checked
		mCheckBox_2min.setChecked(false);
		mCheckBox_hour.setChecked(true);
		mCheckBox_day.setChecked(false);
		mCheckBox_week.setChecked(false);

		String resp = getResources().getString(R.string.notification_set_at) + " "
			+ alarmHour + " : " + alarmMinute + " " + getString(R.string.every_hour);
		mTV_alarmTime.setText(resp);
		mTV_alarmTime.setBackgroundResource(R.color.verde_claro_android);
		Utils.showToast(context, resp);

		// msg
		mTV_title_checkbox.setText(getResources().getString(R.string.unclick_to_delete_alarm));
	}

	// mostrar preferencias day
	private void showPreferencesDay(){
		// color
		mCheckBox_2min.setTextColor(Color.BLACK);
		mCheckBox_hour.setTextColor(Color.BLACK);
		mCheckBox_day.setTextColor(Color.RED);
		mCheckBox_week.setTextColor(Color.BLACK);
		// Checked
		mCheckBox_2min.setChecked(false);
		mCheckBox_hour.setChecked(false);
		mCheckBox_day.setChecked(true);
		mCheckBox_week.setChecked(false);

		String resp = getResources().getString(R.string.notification_set_at) + " "
			+ alarmHour + " : " + alarmMinute + " " + getString(R.string.every_day);
		mTV_alarmTime.setText(resp);
		mTV_alarmTime.setBackgroundResource(R.color.verde_claro_android);
		Utils.showToast(context, resp);

		// msg
		mTV_title_checkbox.setText(getResources().getString(R.string.unclick_to_delete_alarm));
	}

	// mostrar preferencias week
	private void showPreferencesWeek(){
		// color
		mCheckBox_2min.setTextColor(Color.BLACK);
		mCheckBox_day.setTextColor(Color.BLACK);
		mCheckBox_hour.setTextColor(Color.BLACK);
		mCheckBox_week.setTextColor(Color.RED);
		// Checked
		mCheckBox_2min.setChecked(false);
		mCheckBox_hour.setChecked(false);
		mCheckBox_day.setChecked(false);
		mCheckBox_week.setChecked(true);

		String resp = getResources().getString(R.string.notification_set_at) + " "
			+ alarmHour + " : " + alarmMinute + " " + getString(R.string.every_week);
		mTV_alarmTime.setText(resp);
		mTV_alarmTime.setBackgroundResource(R.color.verde_claro_android);
		Utils.showToast(context, resp);

		// msg
		mTV_title_checkbox.setText(getResources().getString(R.string.unclick_to_delete_alarm));
	}


	// CLICK CHECKBOX  2min, Hour, Day or Week
	public void onCheckboxClicked(View view) {
		// isChecked already reflects the state after this click, so true means the box was just
		// turned on.
		boolean checked = ((CheckBox) view).isChecked();
		// Check which checkbox was clicked
		switch(view.getId()) {
			case R.id.CheckBoxReminder2min:
				if (checked) {
					// Set before setTimeForAlarm, whose loop adds this value until the time is in
					// the future.
					interval_choosen = MY_INTERVAL_2_MINUTES;
					// poner la hora a la alarma
					setTimeForAlarm();
					showPreferences2min();

					// guardar preferencia
					editor = mSharedPref.edit();
					editor.putString("interval", "2min");
					editor.apply();

					// programar alarma
					createNotificationA(alarmTimeMillis);
					// Both PendingIntents use request code 0 and the same receiver class, so
					// choosing another box replaces the earlier alarms rather than adding to them.
					createNotificationRA(alarmTimeMillis, MY_INTERVAL_2_MINUTES);
				} else {
					// Unchecking any box cancels the whole reminder, not just that interval.
					cancelEverything();
					mCheckBox_2min.setTextColor(Color.BLACK);
				}
				break;
			case R.id.CheckBoxReminderHour:
				if (checked) {
					interval_choosen = MY_INTERVAL_HOUR;
					// poner la hora a la alarma
					setTimeForAlarm();
					showPreferencesHour();

					// guardar preferencia
					editor = mSharedPref.edit();
					editor.putString("interval", "hour");
					editor.apply();

					// programar alarma
					createNotificationA(alarmTimeMillis);
					createNotificationRA(alarmTimeMillis, MY_INTERVAL_HOUR);
				} else {
					cancelEverything();
					mCheckBox_hour.setTextColor(Color.BLACK);
				}
				break;
			case R.id.CheckBoxReminderDay:
				if (checked) {
					interval_choosen = MY_INTERVAL_DAY;
					// poner la hora a la alarma
					setTimeForAlarm();
					showPreferencesDay();

					// guardar preferencia
					editor = mSharedPref.edit();
					editor.putString("interval", "day");
					editor.apply();

					// programar alarma
					createNotificationA(alarmTimeMillis);
					createNotificationRA(alarmTimeMillis, MY_INTERVAL_DAY);
				} else {
					cancelEverything();
					mCheckBox_day.setTextColor(Color.BLACK);
				}
				break;
			case R.id.CheckBoxReminderWeek:
				if (checked) {
					interval_choosen = MY_INTERVAL_WEEK;
					// poner la hora a la alarma
					setTimeForAlarm();
					showPreferencesWeek();

					// guardar preferencia
					editor = mSharedPref.edit();
					editor.putString("interval", "week");
					editor.apply();

					// programar alarma
					createNotificationA(alarmTimeMillis);
					createNotificationRA(alarmTimeMillis, MY_INTERVAL_WEEK);
				} else {
					cancelEverything();
					mCheckBox_week.setTextColor(Color.BLACK);
				}
				break;
		}// switch
	}// on CLICK



	// cancelar notificaciones, borrar Shared Preferences, cambiar texto alarmTime, Toast Msg
	private void cancelEverything(){
		cancelNotificationA();
		cancelNotificationRA();

		//borrar Shared Preferences
		editor = mSharedPref.edit();
		// Keys are set to empty strings, not removed, which onCreate treats the same as missing.
		editor.putString("2min", "");
		editor.putString("hour", "");
		editor.putString("minute", "");
		editor.putString("interval", "");
		editor.apply();

		// Grey marks the cancelled state, unlike initAllViewsClean, which sets no background.
		mTV_alarmTime.setBackgroundResource(R.color.gris_55);
		mTV_alarmTime.setText(R.string.notification_desactivated);
		mTV_title_checkbox.setText(getResources().getString(R.string.click_to_set_notification_every));

		Utils.showToast(context, getResources().getString(R.string.notification_canceled));
	}


	// obtener la hora del timepicker
	private void setTimeForAlarm() {
		int hour, minute;
		// getHour and getMinute exist from API 23; older devices use the deprecated getters.
		if (Build.VERSION.SDK_INT < 23) {
			hour = mTimePicker.getCurrentHour();
			minute = mTimePicker.getCurrentMinute();
		}else {
			hour = mTimePicker.getHour();
			minute = mTimePicker.getMinute();
		}

		alarmHour = String.valueOf(hour);
		alarmMinute = String.valueOf(minute);
		Utils.showLog(TAG, "time from picker: " + alarmHour + " " + alarmMinute);

		// calcular tiempo en Milisegundos
		Calendar calendarAlarm = Calendar.getInstance();
		// The calendar starts from the current instant, so only the time of day changes and the
		// date stays today.
		calendarAlarm.set(Calendar.HOUR_OF_DAY, hour);
		calendarAlarm.set(Calendar.MINUTE, minute);
		calendarAlarm.set(Calendar.SECOND, 0);

		// mili segundos de horaAlarma
		alarmTimeMillis = calendarAlarm.getTimeInMillis();
		Utils.showLog(TAG, "alarmTimeMillis " + alarmTimeMillis);
		Utils.showLog(TAG, "System.currentTimeMillis() " + System.currentTimeMillis());

		// si el tiempo de la alarma es menor que el tiempo actual, se suma el intervalo elegido
		// (interval_choosen, puesto antes de llamar) hasta que quede en el futuro
		while(alarmTimeMillis < System.currentTimeMillis()) {
			// Example: now 10:30, picked 9:00, hourly. Steps go 9:00, 10:00, then 11:00, which
			// becomes the alarm. With the daily interval it becomes 9:00 tomorrow. A zero interval
			// would never end the loop.
			alarmTimeMillis = alarmTimeMillis + interval_choosen;
		}

		// si los minutos son inferiores a 10, se anade un 0 delante por decorar
		if (minute <10) alarmMinute = "0" + alarmMinute;

		// This text has no interval suffix; the showPreferences method called next overwrites it
		// with the full label.
		String resp = getResources().getString(R.string.notification_set_at) + " "
			+ alarmHour + " : " + alarmMinute;
		mTV_alarmTime.setText(resp);
		mTV_alarmTime.setBackgroundResource(R.color.verde_claro_android);

		//Save Shared Preferences
		editor = mSharedPref.edit();
		// The minute is stored already padded, e.g. "05", so restored labels show the same form.
		editor.putString("hour", alarmHour);
		editor.putString("minute", alarmMinute);
		editor.apply();
	}


	//////////////////////////////
	//  Notification RA: repeating Alarm
	//////////////////////////////

	private void createNotificationRA(long time, int interval) {
		// The intent and flags match cancelNotificationRA exactly, so cancel finds the same
		// PendingIntent.
		mIntentRA = new Intent(this, NotificationRA_BroadcastReceiver.class);
		mPendingIntentRA = PendingIntent.getBroadcast(this, 0, mIntentRA, 0);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first repeat fires one interval after the one-shot alarm, e.g. one-shot at 11:00,
		// hourly repeats from 12:00.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
			time + interval, interval, mPendingIntentRA);
	}

	// Cancelar Alarma:
	private void cancelNotificationRA(){
		mIntentRA = new Intent(this, NotificationRA_BroadcastReceiver.class);
		mPendingIntentRA = PendingIntent.getBroadcast(this, 0, mIntentRA, 0);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(mPendingIntentRA);
	}

	//////////////////////////////
	//  Notification A: alarma para la hora clicada en timePicker
	//////////////////////////////

	private void createNotificationA(long time){
		mIntentA = new Intent(this, NotificationA_BroadcastReceiver.class);
		mPendingIntentA = PendingIntent.getBroadcast(this, 0, mIntentA, 0);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires once at alarmTimeMillis as set by setTimeForAlarm, the same value
		// onCheckboxClicked passes in.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, mPendingIntentA);
	}

	// Cancelar Alarma:
	private void cancelNotificationA(){
		// The cancel works because an equal intent with request code 0 resolves to the
		// PendingIntent that was scheduled.
		mIntentA = new Intent(this, NotificationA_BroadcastReceiver.class);
		mPendingIntentA = PendingIntent.getBroadcast(this, 0, mIntentA, 0);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(mPendingIntentA);
	}


	//////////////////////////////
	//  BUTTON SALIR
	/////////////////////////////

	public void salir(View view){
		// Only closes the screen; alarms already handed to AlarmManager stay scheduled.
		finish();
	}


	//////////////////////////////
	//  LIFE CYCLE
	//////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for analytics screen tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			// Ad resume and pause bracket the activity's foreground time; destroy releases it at
			// the end.
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}



}// class
