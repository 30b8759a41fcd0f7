package com.welneria.anyfeed.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by RunService.runOnBackground: reads the url that it left in the "run_services"
 * preferences (null for every site) and runs the refresh off the main thread.
 */
public class AppRunService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing key gives null, which stands for every site.
		String url = getSharedPreferences("run_services", MODE_PRIVATE).getString("service_url", null);
		new RunService(this).runOnBackgroundFromService(url);
		// Not sticky: if the process is killed mid-run, Android does not restart the service on
		// its own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
