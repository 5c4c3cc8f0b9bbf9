/*
 * Handles the reminder broadcast. If the stored alarm flag is still set, it plays the notification
 * sound, then shows a status-bar notification that opens MyCartActivity when the app is not in
 * front, or a toast when it is. It then clears the flag. The flag is the same one
 * BootAlarmReceiver checks before re-arming, so after one delivery neither receiver acts again
 * until the flag is set anew.
 */
package com.lanlaro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.utility.StarfishApplication;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class ReminderAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("Online kenakata", Boolean.toString(StarfishApplication.isAlarmSet(context)));
		// Clearing the flag after notifying makes each set alarm fire once. A repeat delivery only
		// logs.
		if (StarfishApplication.isAlarmSet(context)) {
			String alert = intent.getStringExtra("Description");
			createNotification(context, alert, intent);
			StarfishApplication.setAlarm(context, false);
		}

	}

	@SuppressLint("NewApi")
	private void createNotification(Context context, String alert, Intent intent) {
		// The sound plays before the foreground check, so it plays in both the notification and
		// the toast case.
		playNotificationSound(context);
		/* Invoking the default notification service */
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.icon_notification;
		CharSequence tickerText = context.getString(R.string.app_name) + " App Message";
		CharSequence contentTitle = context.getString(R.string.app_name) + " App";
		CharSequence contentText = "" + alert;
		// The PendingIntent to launch our activity if the user selects this
		// notification

		Intent notificationIntent = new Intent(context, MyCartActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MyCartActivity and removes the activities
		// above it, instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("message", alert);
		if (!isAppInForeground(context)) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notification;
			// Only releases whose version string starts with "4.2" use Notification.Builder with
			// expandable BigTextStyle text. Every other release uses the constructor with
			// setLatestEventInfo.
			if (android.os.Build.VERSION.RELEASE.startsWith("4.2")) {
				notification = new Notification.Builder(context).setContentTitle(contentTitle).setContentText(contentText).
						setTicker(tickerText).setSmallIcon(icon).setContentIntent(contentIntent).
						setStyle(new Notification.BigTextStyle().

								bigText(alert)).build();
			} else {
				long when = System.currentTimeMillis();
				notification = new Notification(icon, tickerText, when);

				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
			}
			// Auto-cancel removes the notification when it is tapped. Default sound and vibration
			// are added on top of the sound already played.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// The ID comes from the NotifyCount extra, so alarms with different counts keep
			// separate notifications and a repeated count replaces the earlier one. A missing
			// extra throws here.
			mNotificationManager.notify(Integer.parseInt(intent.getExtras().get("NotifyCount").toString()), notification);
		} else {
			Toast.makeText(StarfishApplication.getAppContext(), context.getString(R.string.app_name) + "Store is open now", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plays the default notification ringtone unless the notification stream volume is zero. The
	 * player is released on completion, or at once when the stream is muted. Listed exceptions are
	 * printed and not passed on.
	 */
	private void playNotificationSound(Context context) {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();

		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// Only play when the notification stream is not muted
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks only for the single most recent running task. An empty list counts as background.
	 * Otherwise the top activity's package is compared with this app's package, ignoring case.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
		if (task.isEmpty()) {
			return false;
		}
		return task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
	}
}
