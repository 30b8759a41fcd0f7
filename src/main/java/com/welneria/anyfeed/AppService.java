/*
 * Runs RunService's foreground pass, given null, inside doWakefulWork so the work happens while
 * WakefulIntentService keeps the device awake.
 */
package com.welneria.anyfeed;

import android.content.Intent;

import com.welneria.anyfeed.service.RunService;
import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppService extends WakefulIntentService {
	@Override
	protected void doWakefulWork(Intent intent){
		RunService pubService = new RunService(this);
		pubService.runOnForeground(null);
	}

	public AppService() {
		super("AppService");
	}

}
