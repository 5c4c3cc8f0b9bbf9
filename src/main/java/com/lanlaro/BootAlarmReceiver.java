/*
 * When it receives a broadcast, it re-arms the reminder alarm, but only if the app's stored flag
 * says one is set. scheduleAlarms builds a ReminderAlarm broadcast tagged with the next
 * notification count and schedules it at the stored alarm time.
 */
package com.lanlaro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlaro.utility.StarfishApplication;

public class BootAlarmReceiver extends BroadcastReceiver {

	/**
	 * Overwritten on every scheduling with the count taken from StarfishApplication.
	 */
	static int notificationCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("Online kenakata", "Inside Alarm manager of boot receiver");
		Log.e("Online kenakata", Boolean.toString(StarfishApplication.isAlarmSet(context)));
		if (StarfishApplication.isAlarmSet(context)) {

			scheduleAlarms(context);
		}
	}

	static void scheduleAlarms(Context context) {
		notificationCount = StarfishApplication.nextNotificationCount(context);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent notificationIntent = new Intent(context, ReminderAlarm.class);
		notificationIntent.putExtra("Name", "Reminder");
		notificationIntent.putExtra("Description", "Shop has opened now");
		notificationIntent.putExtra("NotifyCount", notificationCount);
		// The count doubles as the request code, so each count gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of a matching one.
		PendingIntent pi = PendingIntent.getBroadcast(context, notificationCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when it fires.
		mgr.set(AlarmManager.RTC_WAKEUP, StarfishApplication.getAlarmTime(context), pi);

	}

}
