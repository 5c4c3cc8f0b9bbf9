package com.lanlaro.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.lanlaro.R;
import com.lanlaro.ReminderAlarm;
import com.lanlaro.fragment.DatePickerFragment;
import com.lanlaro.utility.StarfishApplication;

import java.util.Calendar;

public class ReminderMainActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener{

	Context mcontext;
	public static int notificationcount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_reminder);
		
		mcontext = this;

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The counter also serves as the PendingIntent request code, so every reminder gets its own
		// alarm instead of replacing the last one. It is kept across process restarts.
		notificationcount = StarfishApplication.nextNotificationCount(mcontext);
		AlarmManager mgr=(AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);

	
		Intent notificationIntent = new Intent(mcontext, ReminderAlarm.class);
		notificationIntent.putExtra("Name", "Reminder");
		notificationIntent.putExtra("Description", "Shop has opened now");
		notificationIntent.putExtra("NotifyCount", notificationcount);
		
		PendingIntent pi = PendingIntent.getBroadcast(mcontext, notificationcount, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
		// trigger on the chosen date at the current time of day
		Calendar triggerAt = Calendar.getInstance();
		// Only the date is changed, so the alarm fires at the current time of day on that date. A
		// past date makes it fire at once.
		triggerAt.set(year, monthOfYear, dayOfMonth);
		mgr.set(AlarmManager.RTC_WAKEUP, triggerAt.getTimeInMillis(), pi);
		// ReminderAlarm shows the reminder only while the flag is set; the time lets a reboot re-arm it.
		StarfishApplication.setAlarm(mcontext, true);
		((StarfishApplication) getApplication()).setAlarmTime(triggerAt.getTimeInMillis());
		Toast.makeText(mcontext, "Your Reminder Activated", Toast.LENGTH_LONG).show();
	}
	public void showDatePickerDialog(View v) {
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}
}
