package com.welneria.anyfeed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the repeating background run: an alarm that starts AppService every hour. Sent by
 * FirstpageActivity on the first run, by MainActivity on every start and by Android on boot; the
 * PendingIntent is the same each time, so the alarm is replaced rather than doubled.
 */
public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and an identical Intent give the same PendingIntent every time, which is
		// why a new schedule replaces the old one.
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, AppService.class), 0);
		// Elapsed-realtime wakeup: the first run comes an hour from now, wall-clock changes do not
		// move it, and Android may batch it with other alarms.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pi);
	}
}
