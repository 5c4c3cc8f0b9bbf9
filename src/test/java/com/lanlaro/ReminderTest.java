/*
 * Tests the shop reminder end to end. Picking a date in the screen's date picker arms an
 * RTC_WAKEUP alarm aimed at ReminderAlarm and stores a flag and the time on the application. When
 * the alarm fires, it either posts a notification that opens the cart or shows a toast, depending
 * on which activity tops the running task, and it clears the flag. A boot broadcast re-arms a
 * reminder from the stored flag and time. ReminderMainActivity.notificationcount is static, so
 * tests reset it to mimic a fresh process.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.ReminderMainActivity;
import com.lanlaro.utility.StarfishApplication;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop reminder: setting it, its alarm going off, and re-arming it after a reboot. */
public class ReminderTest extends AppTestBase {

    /**
     * The application context, cast to StarfishApplication where its instance methods are needed.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void chosenDateArmsReminder() throws Exception {
        // The static counter survives between tests in the same JVM, so it is zeroed before
        // arming.
        ReminderMainActivity.notificationcount = 0;
        ReminderMainActivity reminder = openFromMenu("Shop reminder");
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(reminder, expected);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger may differ from the expected instant by up to 60000 ms, one minute.
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs(), 60000);
        assertEquals(ReminderAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(StarfishApplication.isAlarmSet(app));
        // The stored time equals the alarm's trigger exactly; the boot test depends on this stored
        // value.
        assertEquals(alarm.getTriggerAtMs(), StarfishApplication.getAlarmTime(app));
        assertEquals("Your Reminder Activated", ShadowToast.getTextOfLatestToast());

        // The app's process restarts, and another reminder is set: both stay pending.
        ReminderMainActivity.notificationcount = 0;
        pickDate(reminder, expected);
        // After the counter reset, arming again adds a second pending alarm instead of replacing
        // the first, so two are scheduled.
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alarmNotifiesOnceInBackgroundOrToastsInForeground() throws Exception {
        ReminderMainActivity reminder = openFromMenu("Shop reminder");
        // Today's date arms an alarm, which the test then fires by hand through its PendingIntent.
        pickDate(reminder, Calendar.getInstance());
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;

        // In the background it posts the notification, whose tap opens the cart, and clears the flag.
        alarm.send();
        // The broadcast is handled asynchronously, and the cleared flag marks that it has
        // finished.
        waitFor(() -> !StarfishApplication.isAlarmSet(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MyCartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Going off again with the flag cleared does nothing.
        alarm.send();
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // In the foreground it says so in a toast instead.
        pickDate(reminder, Calendar.getInstance());
        // A running task whose top activity is the reminder screen makes the app appear in the
        // foreground when the alarm fires.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, ReminderMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        alarms().getNextScheduledAlarm().operation.send();
        waitFor(() -> !StarfishApplication.isAlarmSet(app));
        // The toast joins the app name and the fixed text with no space between them. No second
        // notification is posted.
        assertEquals(app.getString(R.string.app_name) + "Store is open now", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void bootReArmsPendingReminder() throws Exception {
        // No reminder pending: nothing is armed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms().peekNextScheduledAlarm());

        // One day ahead, 86400000 ms. Setting the flag and time directly on the application
        // replaces going through the screen.
        long at = System.currentTimeMillis() + 86400000L;
        StarfishApplication.setAlarm(app, true);
        ((StarfishApplication) app).setAlarmTime(at);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The re-armed alarm uses the stored time exactly, with no tolerance.
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(ReminderAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Presses the screen's button and sets the date in the picker it opens. */
    private static void pickDate(ReminderMainActivity reminder, Calendar date) throws Exception {
        // The button is taken as the first child of the content view's root layout, so the
        // screen's layout must keep it in that place.
        ViewGroup screen = (ViewGroup) ((ViewGroup) reminder.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) screen.getChildAt(0)).performClick();
        // Running the looper lets the picker dialog open before getLatestDialog reads it.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate also expects, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
