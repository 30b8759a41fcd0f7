package com.welneria.anyfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "notification_cancelled" when the new-stories notification is dismissed, and has
 * CleanUpIntent mark those stories notified and seen.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The marking is handed to CleanUpIntent, whose work runs on a worker thread, so onReceive
		// returns at once.
		context.startService(new Intent(context, CleanUpIntent.class));
	}
}
