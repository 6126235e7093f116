/*
 * Checks the reminder screen through Robolectric: each test opens it from the start screen's menu,
 * sets the time picker, ticks an interval box, and then reads the saved preferences and the alarms
 * scheduled with the shadow AlarmManager. A tick schedules two alarms: a one-shot first ring and a
 * repeating alarm that starts one interval later. The first test also fires both alarms and reads
 * the notification they post. Unticking cancels the alarms. The saved choice is shown again when
 * the screen is reopened.
 */
package com.valrelin.miphoto.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /**
     * Alarms are read from the application's AlarmManager, so the list holds what any activity in
     * the test scheduled.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.app().getSystemService("alarm"));
    }

    /** Opens the reminder screen from the start screen's menu and sets the time picker. */
    private static ReminderActivity reminderAt(int hour, int minute) {
        // The reminder screen is reached the way a user reaches it: the menu click records the
        // started intent, and that intent builds the reminder activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_reminder);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        return activity;
    }

    @Test
    public void hourlyReminderSetsAlarmsThatPostTheNotificationAndUntickCancels() {
        ReminderActivity activity = reminderAt(23, 7);
        CheckBox hour = activity.findViewById(R.id.CheckBoxReminderHour);
        hour.performClick();

        // The minute is saved zero-padded to two digits, so 7 is stored as "07".
        assertEquals("23", TestSupport.prefs().getString("hour", ""));
        assertEquals("07", TestSupport.prefs().getString("minute", ""));
        assertEquals("hour", TestSupport.prefs().getString("interval", ""));
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Index 0 is the one-shot first ring and index 1 the repeating alarm; the repeat starts
        // one hour after the first ring.
        assertEquals(2, scheduled.size());
        ScheduledAlarm once = scheduled.get(0), repeating = scheduled.get(1);
        assertEquals(AlarmManager.INTERVAL_HOUR, repeating.getIntervalMs());
        assertEquals(once.getTriggerAtMs() + AlarmManager.INTERVAL_HOUR, repeating.getTriggerAtMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(once.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.MINUTE));
        // at 23:07 today, or once 23:07 has passed, at the next hour's :07
        long ahead = once.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger depends on the wall clock. For example, run at 10:30, the first ring is
        // 23:07 today; run at 23:30, it is 00:07, which is less than an hour ahead.
        assertTrue(ahead > 0 && (at.get(Calendar.HOUR_OF_DAY) == 23 || ahead <= AlarmManager.INTERVAL_HOUR));

        NotificationManager notifications = (NotificationManager) activity.getSystemService("notification");
        alarms().fireAlarm(once);
        TestSupport.idle();
        // Both alarms post under notification id 1, so the second post replaces the first, and its
        // text differs from the first.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("miPhoto", shadowOf(posted).getContentTitle());
        assertEquals("Time for a photo!", shadowOf(posted).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        alarms().fireAlarm(repeating);
        TestSupport.idle();
        assertEquals("+Time for a Photo", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        hour.performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The default "x" makes the test fail if the key were removed, so the value is proven to
        // be stored as an empty string.
        assertEquals("", TestSupport.prefs().getString("interval", "x"));
    }

    @Test
    public void aTimeAlreadyPastTodayFirstRingsAtThatTimeTomorrow() {
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.MINUTE, -5);
        // The picked time is five minutes before now; for example, at 14:08 the picker is set to
        // 14:03.
        ReminderActivity activity = reminderAt(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE));
        activity.findViewById(R.id.CheckBoxReminderDay).performClick();
        long trigger = alarms().getScheduledAlarms().get(0).getTriggerAtMs();
        assertTrue(trigger > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(trigger);
        // Hour and minute are compared as minutes of the day (14:03 gives 843), and the trigger
        // must be in the future, so it can only fall on the next day.
        assertEquals(picked.get(Calendar.HOUR_OF_DAY) * 60 + picked.get(Calendar.MINUTE),
                at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void switchingIntervalReplacesTheAlarmsAndReopeningShowsIt() {
        ReminderActivity activity = reminderAt(8, 30);
        CheckBox day = activity.findViewById(R.id.CheckBoxReminderDay);
        day.performClick();
        // Ticking week after day must untick day and replace its alarms, so the count stays at two
        // rather than four.
        activity.findViewById(R.id.CheckBoxReminderWeek).performClick();
        assertFalse(day.isChecked());
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, scheduled.get(1).getIntervalMs());

        // No intent is passed: the reopened screen can only take its state from what was saved.
        ReminderActivity reopened = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.CheckBoxReminderWeek)).isChecked());
        // The hour is shown without padding, "8", not "08".
        assertEquals("Notification set at 8 : 30 every week",
                ((TextView) reopened.findViewById(R.id.TV_alarmTime)).getText().toString());
    }
}
