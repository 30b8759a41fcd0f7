package com.welneria.anyfeed.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.welneria.anyfeed.OnBootReceiver;

/**
 * The TV start (LEANBACK_LAUNCHER): holds tv/MainFragment, and schedules the background run that
 * fills it, as the phone's MainActivity does.
 */
public class MainActivityTV extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent on every start. The alarm is replaced rather than doubled, so this is harmless.
		sendBroadcast(new Intent(this, OnBootReceiver.class));
		// Only on a fresh start: after a recreation the fragment manager restores MainFragment
		// itself, and adding another fragment would stack two of them.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainFragment()).commit();
	}
}
