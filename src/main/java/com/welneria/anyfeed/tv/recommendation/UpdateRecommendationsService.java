package com.welneria.anyfeed.tv.recommendation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.NotificationCompat;

import com.welneria.anyfeed.R;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.tv.MainFragment;

/**
 * Started by RunService after every run: posts the newest unseen stories, up to four, as TV
 * recommendations, each opening WebActivityTV on its url. A device that is not a TV gets none.
 */
public class UpdateRecommendationsService extends IntentService {

	private static final int MAX_RECOMMENDATIONS = 4;

	public UpdateRecommendationsService() {
		super("UpdateRecommendationsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// Off a TV, the service returns before reading the database.
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION)
			return;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int count = 0;
		// getAllPages is newest first, so the first four unseen stories are the newest ones.
		for (Pages page : new PagesDAL(this).getAllPages()) {
			if (count == MAX_RECOMMENDATIONS)
				break;
			// isSeen is stored as text, and comparing from the literal treats a null as unseen.
			if ("true".equals(page.isSeen))
				continue;
			count++;
			// Request code count gives each slot its own PendingIntent, and FLAG_UPDATE_CURRENT
			// puts the new url in when a slot is reused.
			PendingIntent pi = PendingIntent.getActivity(this, count, MainFragment.storyIntent(this, page.url), PendingIntent.FLAG_UPDATE_CURRENT);
			// The slots 1 to 4 are reused by every run, so the newest stories replace the last ones.
			nm.notify(count, new NotificationCompat.Builder(this)
					.setContentTitle(page.title)
					.setContentText(page.description)
					.setSmallIcon(R.drawable.ic_logo_small)
					.setCategory(Notification.CATEGORY_RECOMMENDATION)
					.setContentIntent(pi)
					.build());
		}
	}
}
