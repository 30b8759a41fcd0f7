package com.welneria.anyfeed;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Custom Tab's "Copy link" menu item, which comes with the page's url as its data,
 * and puts that url on the clipboard.
 */
public class CopyLinkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// getDataString() is the page url that the menu item carries; "Copy link" is only the
		// clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText("Copy link", intent.getDataString()));
	}
}
