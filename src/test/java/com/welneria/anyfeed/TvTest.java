/*
 * Drives the TV screens: MainActivityTV's grid of stories, WebActivityTV in its stored and live
 * modes, and the recommendations from UpdateRecommendationsService. Before each test, setup clears
 * the static MainActivity and WebActivity instances, connects the network and empties the site
 * list. Stories come from Host or PagesDAL. The reader's "mode" extra picks what it shows: 1 loads
 * the stored html through loadDataWithBaseURL, and 0 loads the story's url.
 */
package com.welneria.anyfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.service.RunService;
import com.welneria.anyfeed.tv.MainActivityTV;
import com.welneria.anyfeed.tv.MainFragment;
import com.welneria.anyfeed.tv.WebActivityTV;
import com.welneria.anyfeed.tv.recommendation.UpdateRecommendationsService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The TV app: its start, its reader and its recommendations.
 */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

    /**
     * Source of the seeded stories. The asserts expect story N at SITE + "/N" with the title SITE
     * + " story N".
     */
    static final String SITE = "http://127.0.0.1:1/front.html";

    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void tv() {
        MainActivity.instance = null;
        WebActivity.instance = null;
        Host.network(true, false);
        Host.sites();
    }

    /**
     * The grid lists the two stored stories newest first. A foreground RunService run adds a
     * third, and the grid reloads to three rows. A tap while connected opens WebActivityTV in mode
     * 0 on the new story. With the network off, a tap on the next row opens mode 1 on story 2.
     */
    @Test
    public void startListsStoriesNewestFirstReloadsAfterARunAndOpensTheReader() throws Exception {
        Host.stories(SITE, 2);
        MainActivityTV activity = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        MainFragment fragment = MainFragment.instance;
        assertSame(activity, fragment.getActivity());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Host.until(() -> grid.getChildCount() == 2);
        assertEquals(SITE + " story 2", ((TextView) grid.getChildAt(0).findViewById(R.id.id_item_book_title)).getText().toString());

        // Seeds a story under SITE?more. After the run it is row 0, the newest, as the tap on row
        // 0 shows.
        Host.stories(SITE + "?more", 1);
        // join waits for the run to end, so the poll below waits only on the grid's reload.
        Thread run = new Thread(() -> new RunService(context).runOnForeground(null));
        run.start();
        run.join();
        Host.until(() -> grid.getChildCount() == 3);

        grid.getChildAt(0).performClick();
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivityTV.class.getName(), online.getComponent().getClassName());
        assertEquals(SITE + "?more/1", online.getStringExtra("url"));
        assertEquals(0, online.getIntExtra("mode", -1));

        Host.network(false, false);
        grid.getChildAt(1).performClick();
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(SITE + "/2", offline.getStringExtra("url"));
        assertEquals(1, offline.getIntExtra("mode", -1));
    }

    @Test
    public void readerShowsTheStoredCopyOrTheLivePage() throws Exception {
        // Takes the same argument order as the insert helper in StoreRulesTest. Here the fourth
        // argument is the image url, which makes the reader show its image view.
        new PagesDAL(context).insertPage("A park by the river.", "<div><p>The council voted for the park.</p><div></div></div>", SITE + "/park", "http://127.0.0.1:1/park.jpg",
                "false", "true", "false", SITE, "River park approved", String.valueOf(System.currentTimeMillis()), "", true);
        Intent stored = new Intent(context, WebActivityTV.class).putExtra("url", SITE + "/park").putExtra("mode", 1);
        WebActivityTV reader = Robolectric.buildActivity(WebActivityTV.class, stored).setup().get();
        WebView web = (WebView) reader.findViewById(R.id.webView1);
        Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("River park approved", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        assertEquals("A park by the river.", ((TextView) reader.findViewById(R.id.author)).getText().toString());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.imageView1).getVisibility());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>The council voted for the park.</p>"));
        // The stored html reaches the WebView with its paragraph kept and the empty inner div
        // gone.
        assertTrue(html, !html.contains("<div></div>"));

        Intent live = new Intent(context, WebActivityTV.class).putExtra("url", SITE + "/park").putExtra("mode", 0);
        WebActivityTV page = Robolectric.buildActivity(WebActivityTV.class, live).setup().get();
        assertEquals(SITE + "/park", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /**
     * Six stories are stored and story 5 is marked seen. Off a TV the service posts nothing. Once
     * the UI mode is television it posts 4 notifications in the recommendation category, which is
     * the newest four unseen stories. Each opens WebActivityTV on its story's url and carries the
     * story's description as its text.
     */
    @Test
    public void recommendsTheNewestFourUnseenStoriesOnATvOnly() throws Exception {
        Host.stories(SITE, 6);
        PagesDAL dal = new PagesDAL(context);
        Pages seen = dal.getPageByUrl(SITE + "/5");
        seen.setisSeen("true");
        dal.pagesUpdate(seen);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildIntentService(UpdateRecommendationsService.class).create().handleIntent();
        assertEquals(0, shadowOf(notifications).size());

        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Robolectric.buildIntentService(UpdateRecommendationsService.class).create().handleIntent();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(4, posted.size());
        String titles = "";
        for (Notification notification : posted) {
            assertEquals(Notification.CATEGORY_RECOMMENDATION, notification.category);
            titles += notification.extras.getString(Notification.EXTRA_TITLE) + ";";
        }
        // Skipping seen story 5 leaves 6, 4, 3 and 2. The trailing ';' makes each title match
        // exactly.
        for (int i : new int[] {6, 4, 3, 2})
            assertTrue(titles, titles.contains(SITE + " story " + i + ";"));
        // Notification id 1 holds story 6, as its url and text asserts show.
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(WebActivityTV.class.getName(), open.getComponent().getClassName());
        assertEquals(SITE + "/6", open.getStringExtra("url"));
        assertEquals("About 6", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }
}
