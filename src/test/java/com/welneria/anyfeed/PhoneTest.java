/*
 * Drives the phone app through Robolectric the way a user would. Each test seeds sites and stories
 * through Host, opens MainActivity, and then reads the pager's tabs, the cards in each
 * MainFragment's RecyclerView, the dialogs and the intents that were started. The helpers do three
 * jobs. One builds a tab's fragment and waits until its list view exists. Two read a card's title
 * or background colour. One presses the positive button of the latest dialog and drains the main
 * looper, so the work behind the click lands before the asserts. Setup clears
 * MainActivity.instance before each test, and tests that need the activity after opening a tab
 * read it back from that field.
 */
package com.welneria.anyfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.service.AppRunService;
import com.welneria.anyfeed.things.ImageDownloader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's jobs, run as a user runs them from the MainActivity that FirstpageActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Two sites on different loopback ports, so they count as different sources, yet both take
     * "127.0.0" as their tab title. The asserts expect story N of a site to sit at site + "/N" and
     * to be titled site + " story N".
     */
    static final String A = "http://127.0.0.1:1/a.html";
    static final String B = "http://127.0.0.1:2/b.html";

    /**
     * Runs before each test. It sets the network state, which decides the reading path later on:
     * the last test turns it off to change what a tap opens.
     */
    @Before
    public void phone() {
        MainActivity.instance = null;
        Host.network(true, false);
    }

    /**
     * Gets the fragment for a pager position the way ViewPager does. instantiateItem adds it, and
     * finishUpdate commits that transaction. The fragment's RecyclerView field is set only once
     * its view exists, so the helper polls for it before callers read cards.
     */
    private static MainFragment tab(MainActivity main, int position) throws Exception {
        MainFragment fragment = (MainFragment) main.pagerAdapter.instantiateItem(main.viewPager, position);
        main.pagerAdapter.finishUpdate(main.viewPager);
        Host.until(() -> fragment.mRecyclerView != null);
        return fragment;
    }

    /**
     * Reads the title of the card at an adapter position. The view holder is null for a position
     * that is not laid out, so callers ask only for rows already on screen or loaded by a scroll.
     */
    private static String cardTitle(MainFragment fragment, int position) {
        RecyclerView.ViewHolder holder = fragment.mRecyclerView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.id_item_book_title)).getText().toString();
    }

    /**
     * Reads a card's background colour. The tests expect #eeeeee for a seen story and white for an
     * unseen one.
     */
    private static int cardColor(MainFragment fragment, int position) {
        RecyclerView.ViewHolder holder = fragment.mRecyclerView.findViewHolderForAdapterPosition(position);
        return ((CardView) holder.itemView).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Clicks OK on the newest dialog. It then idles the main looper so that work posted by the
     * click runs before the next assert.
     */
    private static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A has thirty stories with its newest marked seen, and B has none. The pager holds All
     * stories plus one tab per site, so 3 tabs. The first page shows 24 rows, newest first, and
     * scrolling to the end appends the other 6, leaving story 1 last. B's tab has no stories, so
     * it keeps the loading layout visible and hides the list.
     */
    @Test
    public void browseTabsOfStoredStoriesNewestFirstAndPageOnScroll() throws Exception {
        Host.sites(A, B);
        Host.stories(A, 30);
        Host.stories(B, 0);
        // Stores story 30 as seen before the activity opens. Card 0 therefore starts grey and card
        // 1, story 29, starts white.
        new PagesDAL(RuntimeEnvironment.getApplication()).pagesUpdate(seen(A + "/30"));
        MainActivity main = Host.openMain();

        assertEquals(3, main.pagerAdapter.getCount());
        assertEquals("All stories", main.pagerAdapter.getPageTitle(0));
        assertEquals("127.0.0", main.pagerAdapter.getPageTitle(1));

        MainFragment all = tab(main, 0);
        // 24 is the page size: 30 stored stories give 24 rows now and 6 more after the scroll.
        assertEquals(24, all.list.size());
        assertEquals(A + " story 30", cardTitle(all, 0));
        assertEquals("just now", ((TextView) all.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_item_source)).getText().toString());
        assertEquals(Color.parseColor("#eeeeee"), cardColor(all, 0));
        assertEquals(Color.WHITE, cardColor(all, 1));

        // Scrolls far past the end so the last row shows and the next page is requested. The poll
        // waits until the 6 older stories are appended.
        all.mRecyclerView.scrollBy(0, 100000);
        Host.until(() -> all.list.size() == 30);
        assertEquals(A + " story 1", all.list.get(29).title);

        MainFragment empty = tab(main, 2);
        assertEquals(View.VISIBLE, empty.loadingLayout.getVisibility());
        assertEquals(View.GONE, empty.mRecyclerView.getVisibility());
    }

    /**
     * Loads the stored story by url and sets its seen flag to the string "true". The caller must
     * still save the row, as pagesUpdate does above.
     */
    private static Pages seen(String url) {
        Pages page = new PagesDAL(RuntimeEnvironment.getApplication()).getPageByUrl(url);
        page.setisSeen("true");
        return page;
    }

    /**
     * The splash is left and then resumed within its 1.5 s wait, with 2 s idled in all. The first
     * getNextStartedActivity must be MainActivity and the second must be null, so a second start
     * caused by the pause and resume fails the test.
     */
    @Test
    public void splashLeftAndReturnedToOpensTheMainScreenOnce() {
        ActivityController<FirstpageActivity> splash = Robolectric.buildActivity(FirstpageActivity.class).setup();
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * With an empty site list, the All stories tab shows the first_add_sites prompt in its loading
     * layout.
     */
    @Test
    public void allStoriesAsksForASiteWhenNoneIsListed() throws Exception {
        Host.sites();
        MainActivity main = Host.openMain();
        MainFragment all = tab(main, 0);
        assertEquals(main.getString(R.string.first_add_sites), all.textView.getText().toString());
        assertEquals(View.VISIBLE, all.loadingLayout.getVisibility());
    }

    /**
     * A local HttpServer serves a front page that links one story, and that story carries a
     * description meta tag. Blank text and text with no dot are both refused: the tab count stays
     * at 2 and no service starts. The real url adds a third tab holding that url and opens a
     * settings dialog titled with the site's name. It also starts AppRunService, whose run stores
     * the story's description.
     */
    @Test
    public void addSiteFetchesItOpensItsSettingsAndRebuildsTabs() throws Exception {
        Map<String, String> pages = new HashMap<>();
        pages.put("/front.html", "<html><body><a href='/s.html'>One two three four five six seven eight</a></body></html>");
        pages.put("/s.html", "<html><head><meta name='description' content='Fetched.'></head><body><p>Text</p></body></html>");
        HttpServer server = Host.site(pages);
        String site = Host.url(server, "/front.html");
        Host.sites(A);
        MainActivity main = Host.openMain();

        add(main, "   ");
        add(main, "nodot");
        assertEquals(2, main.pagerAdapter.getCount());
        // peekNextStartedService does not remove the entry. Null here means neither refused text
        // started a service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        add(main, site);
        assertEquals(3, main.pagerAdapter.getCount());
        assertEquals(site, main.urls.get(2));
        assertEquals("127.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Polls until a service start is recorded, then checks that the first one is
        // AppRunService. awaitRun waits for that run before the store is read.
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(AppRunService.class, Host.startServices().get(0));
        Host.awaitRun();
        assertEquals("Fetched.", new PagesDAL(main).getPageByUrl(Host.url(server, "/s.html")).description);
        server.stop(0);
    }

    /**
     * Opens the add dialog as the add button would, types the text into its field, and presses OK.
     */
    private static void add(MainActivity main, String text) {
        main.onclick_add(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
        positive();
    }

    /**
     * Deletes site A: the delete list's first item is A, and a second dialog asks for
     * confirmation. Afterwards the store and the pager hold only B, refreshing has stopped, and
     * tab 1 is rebuilt from B.
     */
    @Test
    public void deleteSiteAfterConfirming() throws Exception {
        Host.sites(A, B);
        Host.stories(A, 1);
        Host.stories(B, 1);
        MainActivity main = Host.openMain();
        assertEquals(A, tab(main, 1).list.get(0).source);
        main.onclick_delete(null);
        // Picks A from the list. Idling brings up the confirm dialog, which positive() then
        // accepts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        positive();
        assertEquals(1, main.skelet.getSites().size());
        assertEquals(B, main.skelet.getSites().get(0).getUrl());
        assertEquals(2, main.pagerAdapter.getCount());
        assertEquals(B, main.urls.get(1));
        assertFalse(main.pullToRefresh.isRefreshing());
        // the tab that showed A now shows B
        assertEquals(B, tab(main, 1).list.get(0).source);
    }

    /**
     * B's code sets its three flags to true, false, true after the url, and checkBox2, checkBox3
     * and checkBox7 show them in that order. checkBox4 to checkBox6 show LoadImages (on by
     * default), UseOnlyWifi and OpenINBrowser. After the edits, OK writes the changed site list
     * and the three app preferences.
     */
    @Test
    public void siteSettingsShowSavedValuesAndSaveThem() throws Exception {
        Host.sites(A, B + "##@##true##@##false##@##true");
        MainActivity main = Host.openMain();
        main.onclick_setting_website(null);
        // Item 1 is B, the second site in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox showOnAll = (CheckBox) dialog.findViewById(R.id.checkBox2);
        assertTrue(showOnAll.isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox3)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox7)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox4)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox5)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox6)).isChecked());

        showOnAll.setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checkBox4)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checkBox5)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBox6)).setChecked(true);
        positive();

        SharedPreferences prefs = main.getSharedPreferences("skelet_data", Context.MODE_PRIVATE);
        // Each site is written as the #&#site#&# marker followed by
        // url##@##flag##@##flag##@##flag. A keeps the default flags true, true, false, and B's
        // first flag is now false because checkBox2 was cleared.
        assertEquals("#&#site#&#" + A + "##@##true##@##true##@##false#&#site#&#" + B + "##@##false##@##false##@##true",
                prefs.getString("site_list", null));
        assertFalse(prefs.getBoolean("LoadImages", true));
        assertTrue(prefs.getBoolean("UseOnlyWifi", false));
        assertTrue(prefs.getBoolean("OpenINBrowser", false));
    }

    /**
     * B's first flag is false, which keeps it off All stories. That tab lists only A's 2 stories,
     * while B's own tab, index 2, shows the first 24 of its 30. The rest checks ImageDownloader in
     * three steps: with LoadImages on a drawable is set, a reused row keeps its newer image after
     * an older slow load ends, and with LoadImages off no drawable is set.
     */
    @Test
    public void allStoriesLeavesOutSitesNotShownThereAndImagesFollowLoadImages() throws Exception {
        Host.sites(A, B + "##@##false##@##true##@##false");
        Host.stories(A, 2);
        Host.stories(B, 30);
        MainActivity main = Host.openMain();
        MainFragment all = tab(main, 0);
        assertEquals(2, all.list.size());
        assertEquals(A, all.list.get(0).source);
        assertEquals(24, tab(main, 2).list.size());

        ImageView image = new ImageView(main);
        new ImageDownloader(main).displayImageImageView(image, "http://127.0.0.1:1/i.png", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks only that some drawable was set; loaded() tells a real image apart from the
        // placeholder.
        assertTrue(image.getDrawable() != null);

        // a row given an image from the memory cache keeps it when its earlier load ends
        CountDownLatch hold = new CountDownLatch(1);
        // The /img/ handler answers every path with a 4x4 PNG. A path ending in slow.png is held
        // until the latch is counted down, which lets the test decide when that load ends.
        HttpServer images = Host.site(new HashMap<>());
        images.createContext("/img/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().endsWith("slow.png"))
                    hold.await();
            } catch (InterruptedException e) {
                // await can be interrupted, and wrapping the exception keeps to the IOException
                // the handler may throw.
                throw new IOException(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        // One downloader serves all three loads, so they share its memory cache. fast.png is
        // loaded first so that the row's later request for it can be met from the cache.
        ImageDownloader downloader = new ImageDownloader(main);
        ImageView cached = new ImageView(main);
        downloader.displayImageImageView(cached, Host.url(images, "/img/fast.png"), null);
        Host.until(() -> loaded(cached));
        ImageView row = new ImageView(main);
        // The row first asks for slow.png, which blocks in the handler, and is then given
        // fast.png. The latch is released only after that, so the slow load finishes last and must
        // not replace the newer image.
        downloader.displayImageImageView(row, Host.url(images, "/img/slow.png"), null);
        shadowOf(Looper.getMainLooper()).idle();
        downloader.displayImageImageView(row, Host.url(images, "/img/fast.png"), null);
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        // one loading thread: this load ends after the slow one
        ImageView after = new ImageView(main);
        downloader.displayImageImageView(after, Host.url(images, "/img/after.png"), null);
        Host.until(() -> loaded(after));
        assertTrue(loaded(row));
        images.stop(0);
        // commit writes the preference synchronously, so the new downloader below reads LoadImages
        // as false.
        main.getSharedPreferences("skelet_data", Context.MODE_PRIVATE).edit().putBoolean("LoadImages", false).commit();
        ImageView off = new ImageView(main);
        new ImageDownloader(main).displayImageImageView(off, "http://127.0.0.1:1/i.png", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(off.getDrawable());
    }

    /** Whether the view shows a loaded image, not the not-loaded one. */
    private static boolean loaded(ImageView view) {
        // Compares the drawable against the ic_not_loaded resource; a null drawable also counts as
        // not loaded.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_not_loaded;
    }

    /** Site A with count stories, and the main screen open on its All stories tab. */
    private static MainFragment allStoriesOfA(int count) throws Exception {
        Host.sites(A);
        Host.stories(A, count);
        // Opening the main screen sets MainActivity.instance, which callers read to reach the
        // activity.
        return tab(Host.openMain(), 0);
    }

    /**
     * Three unseen stories start white. OK in the app settings dialog marks every story seen, and
     * the already open tab's cards turn grey without being reopened, which the test polls for.
     */
    @Test
    public void markAllSeenGreysTheOpenTabs() throws Exception {
        MainFragment all = allStoriesOfA(3);
        MainActivity main = MainActivity.instance;
        assertEquals(Color.WHITE, cardColor(all, 2));
        main.onclick_setting_app(null);
        positive();
        Host.until(() -> cardColor(all, 0) == Color.parseColor("#eeeeee") && cardColor(all, 2) == Color.parseColor("#eeeeee"));
    }

    /**
     * Stores a body with a relative image for A's story 1 without notifying listeners, then taps
     * its card. The tap saves seen as "true" and starts WebActivity with the story's url. The
     * reader shows the title and the description as its author line, and loads the stored html
     * with the story url as its base.
     */
    @Test
    public void readAStoryMarksItSeenAndShowsTheStoredCopy() throws Exception {
        MainFragment all = allStoriesOfA(1);
        MainActivity main = MainActivity.instance;
        Pages story = new PagesDAL(main).getPageByUrl(A + "/1");
        // The % and # must reach the WebView's html unchanged, as the later contains check
        // requires.
        story.sethtml("<p>Body of " + A + " story 1: 50% off at #1</p><p><img src='/park.jpg'></p>");
        new PagesDAL(main).pagesUpdateNoNotif(story);
        all.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("true", new PagesDAL(main).getPageByUrl(A + "/1").isSeen);

        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(A + "/1", read.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, read).setup().get();
        View page = web.getWindow().getDecorView();
        // The reader's html may load after setup returns, so the test polls until
        // loadDataWithBaseURL has been called.
        Host.until(() -> shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
        assertEquals(A + " story 1", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("About 1", ((TextView) page.findViewById(R.id.author)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
        assertTrue(data.data, data.data.contains("Body of " + A + " story 1: 50% off at #1"));
        // the story's relative image resolves against the story's url
        assertTrue(data.data, data.data.contains("<img src=\"/park.jpg\">"));
        assertEquals(A + "/1", data.baseUrl);

        // the reader's floating button opens the story's url in a Custom Tab
        com.welneria.anyfeed.things.FloatingActionButton fab = find(web.findViewById(android.R.id.content));
        fab.performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(A + "/1", tab.getDataString());
        // CustomTabsIntent adds the session extra, and this is what marks the ACTION_VIEW intent
        // as a Custom Tabs launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // the tab's "Copy link" puts the page's url on the clipboard
        ArrayList<Bundle> menu = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
        // Sends the first menu item's PendingIntent with the page url as data, as the browser does
        // for a custom menu item. Idling lets it run before the clipboard is read.
        PendingIntent copy = menu.get(0).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        copy.send(main, 0, new Intent().setData(Uri.parse(A + "/1")));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(A + "/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Searches only the direct children of the content frame and fails the test if none of them is
     * the app's FloatingActionButton.
     */
    private static com.welneria.anyfeed.things.FloatingActionButton find(View content) {
        android.view.ViewGroup group = (android.view.ViewGroup) content;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof com.welneria.anyfeed.things.FloatingActionButton)
                return (com.welneria.anyfeed.things.FloatingActionButton) group.getChildAt(i);
        throw new AssertionError("no floating button");
    }

    /**
     * With OpenINBrowser on and a connection, tapping a story opens a Custom Tab on its url. With
     * the network off, the same tap opens WebActivity instead.
     */
    @Test
    public void openInBrowserOpensACustomTabWhileConnected() throws Exception {
        MainFragment all = allStoriesOfA(1);
        MainActivity main = MainActivity.instance;
        // Commits straight into the activity's own preferences, so the next tap sees OpenINBrowser
        // as true.
        main.sharedPreferences.edit().putBoolean("OpenINBrowser", true).commit();
        all.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(A + "/1", tab.getDataString());

        Host.network(false, false);
        all.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
