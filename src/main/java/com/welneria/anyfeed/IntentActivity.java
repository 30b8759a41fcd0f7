package com.welneria.anyfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the new-stories notification: shows the main screen and closes itself.
 */
public class IntentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing at once keeps this pass-through screen off the back stack, so Back does not
		// return to it.
		finish();
	}
}
