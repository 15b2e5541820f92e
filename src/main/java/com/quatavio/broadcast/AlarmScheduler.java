/*
 * Schedules a single wake-up alarm that fires an activity, service or broadcast intent a given
 * number of seconds from now.
 */
package com.quatavio.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler
{
	/**
	 * Values for the type argument of scheduleAlarm; each one picks which PendingIntent factory
	 * wraps the intent.
	 */
	public final static int TYPE_ACTIVITY = 0;
	public final static int TYPE_SERVICE = 1;
	public final static int TYPE_BROADCAST = 2;

	/**
	 * The PendingIntent uses request code 0 and FLAG_ONE_SHOT, so it can be sent only once. The
	 * trigger time is the current wall-clock time plus seconds, so seconds = 60 fires about one
	 * minute later.
	 */
	public static void scheduleAlarm(Context context, Intent intent, int type, int seconds)
	{
		PendingIntent pendingIntent = null;
		if (type == TYPE_ACTIVITY) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		} else if (type == TYPE_SERVICE) {
			pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		} else if (type == TYPE_BROADCAST) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, seconds);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device if it is asleep when the wall-clock trigger time arrives.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
}
