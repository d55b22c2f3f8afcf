/*
 * Schedules a daily reminder alarm and, when that alarm's broadcast arrives, posts a notification
 * that opens HomeActivity. initAlarm registers a repeating RTC_WAKEUP alarm whose PendingIntent
 * targets this receiver with ALARM_INVOKE_ACTION, and onReceive acts only on that action.
 */
package com.pridatec.filedivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Broadcast receiver for the reminder push notification.
 **/
public class ReceiverClass extends BroadcastReceiver {

	public static final String ALARM_INVOKE_ACTION = "com.ketan";

	/**
	 * 24 * 60 * 60 * 1000 ms. It is used both as the repeat interval and as the one-day shift for
	 * the first alarm.
	 */
	public static final long DAY_IN_MILLISEC = 86400000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("action", "Action");
		// The comparison ignores case; any other action is logged and ignored.
		if (action.equalsIgnoreCase(ALARM_INVOKE_ACTION)) {
			Log.e("Alarm Invoke", "YES");

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(
							context.getResources().getString(R.string.app_name))
					.setContentText(
							"Searching for any cloud file !!! Our application makes it easier to find your file.")
					.setAutoCancel(true);
			
			// Tapping the notification opens HomeActivity, and setAutoCancel removes the
			// notification on that tap.
			Intent resultIntent = new Intent(context, HomeActivity.class);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the id is fixed at 0, each new reminder replaces the previous one rather
			// than stacking.
			mNotificationManager.notify(0, mBuilder.build());
		}
	}

	/********
	 * Set a daily repeating alarm at 8:40 PM; if that time has already passed today,
	 * the first alarm fires one day from now.
	 ********/
	public void initAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, ReceiverClass.class);
		alarmIntent.setAction(ReceiverClass.ALARM_INVOKE_ACTION);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 20);
		cal.set(Calendar.MINUTE, 40);
		cal.set(Calendar.SECOND, 0);
		long startTime = cal.getTimeInMillis();
		Calendar now = Calendar.getInstance();
		// Example: if this is called at 21:00, today's 20:40 has already passed, so the first
		// alarm is set 86400000 ms from now, at 21:00 the next day, and it repeats every 24 hours
		// from then.
		if (startTime <= now.getTimeInMillis()) {
			startTime = now.getTimeInMillis() + DAY_IN_MILLISEC;
		}
		// Request code 0 with the same action gives a matching PendingIntent on later calls, so
		// setRepeating replaces any earlier alarm instead of adding a second one.
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context,0, alarmIntent, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
				DAY_IN_MILLISEC, pendingAlarmIntent);
	}

}
