package com.welneria.anyfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.net.RssGetter;
import com.welneria.anyfeed.net.RssItem;
import com.welneria.anyfeed.net.SiteData;
import com.welneria.anyfeed.net.Tager;
import com.welneria.anyfeed.net.getSkelet;
import com.welneria.anyfeed.net.getkhabar;
import com.welneria.anyfeed.service.AppRunService;
import com.welneria.anyfeed.service.RunService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Refresh, the background run and its notification, against a story site on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRunTest {

    /**
     * One article is served for every story path. Navigation, side and footer links surround a
     * main block of three long paragraphs and an absolute image url, so the extraction test can
     * tell article text apart from menus.
     */
    static final String ARTICLE = "<html><head><title>River park approved</title></head><body>"
            + "<div class='nav'><ul><li><a href='/'>Home</a></li><li><a href='/world'>World news</a></li><li><a href='/sport'>Sport</a></li></ul></div>"
            + "<div class='main'><div class='story'><h1>River park approved</h1>"
            + "<img src='http://127.0.0.1/park.jpg'>"
            + "<p>The council voted on Tuesday evening to approve the long debated riverside park, ending a dispute that has run for more than three years between residents and developers.</p>"
            + "<p>Work on the first section, a path along the water with benches and trees, is to begin in the spring, and the whole park should open to the public within two years.</p>"
            + "<p>Residents who campaigned for the park said they were delighted, while the developers said they would now look for another site further down the valley.</p>"
            + "</div><div class='side'><a href='/a'>Read more about the council and its many plans</a><a href='/b'>Another story about the town and its river</a></div></div>"
            + "<div class='footer'><a href='/c'>Contact</a> <a href='/d'>About us</a></div></body></html>";

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps each path to its html. It is a ConcurrentHashMap because the server's handler threads
     * read it while tests change it.
     */
    final Map<String, String> pages = new ConcurrentHashMap<>();
    HttpServer server;
    String site;

    /** A front page with links (twelve of eight words, one of five, one of two), each leading to the article. */
    @Before
    public void site() throws Exception {
        // Static instances outlive a test, so they are cleared before each one.
        MainActivity.instance = null;
        com.welneria.anyfeed.tv.MainFragment.instance = null;
        // Wi-Fi is connected and mobile data is off, so the active network is Wi-Fi.
        Host.network(true, false);
        StringBuilder front = new StringBuilder("<html><head><link rel='icon' href='/logo.png'></head><body>");
        for (int i = 1; i <= 12; i++)
            front.append("<a href='/s").append(i).append("'>Story number ").append(i).append(" of the local news</a>");
        front.append("<a href='/short'>Five words in this link</a><a href='/about'>About us</a>");
        pages.put("/front.html", front + "</body></html>");
        // /n1 to /n3 are served from the start; tests add links to them later with addLinks.
        for (String path : new String[] {"/s1", "/s2", "/s3", "/s4", "/s5", "/s6", "/s7", "/s8", "/s9", "/s10", "/s11", "/s12", "/short", "/about", "/n1", "/n2", "/n3"})
            pages.put(path, ARTICLE);
        server = Host.site(pages);
        site = Host.url(server, "/front.html");
        // Stores this front page as the only entry in the site list.
        Host.sites(site);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String link(String path) {
        return Host.url(server, path);
    }

    /** Adds links to the front page, each of the given text. */
    private void addLinks(String... pathAndText) {
        // Arguments alternate path and text: addLinks("/n1", "A", "/n2", "B") adds two links just
        // before the closing body tag.
        String links = "";
        for (int i = 0; i < pathAndText.length; i += 2)
            links += "<a href='" + pathAndText[i] + "'>" + pathAndText[i + 1] + "</a>";
        // Changes the map the server reads, so the next fetch sees the new links without
        // restarting the server.
        pages.put("/front.html", pages.get("/front.html").replace("</body>", links + "</body>"));
    }

    private Notification summary() {
        // Looks up the summary notification by its id; the result is null while none has been
        // posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14041802);
    }

    @Test
    public void pullToRefreshRunsInTheBackgroundWithTheSpinnerAndUpdatesTheTabs() throws Exception {
        // The latch holds the front page request open, so the run is still in progress while the
        // spinner and the swipe state are checked.
        CountDownLatch hold = new CountDownLatch(1);
        // HttpServer picks the longest matching context, so this handler replaces the catch-all
        // one for the front page only.
        server.createContext("/front.html", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Host.serve(exchange, pages.get("/front.html"));
        });
        MainActivity main = Host.openMain();
        // The fragment at pager position 0, whose list the finished run is expected to fill.
        MainFragment all = (MainFragment) main.pagerAdapter.instantiateItem(main.viewPager, 0);

        // The listener is read from SwipeRefreshLayout's private mListener field, so a refresh can
        // be triggered without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener swipe = (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main.pullToRefresh, "mListener");
        swipe.onRefresh();
        // The swipe is expected to queue AppRunService. startServices then runs it, and while the
        // request is held the spinner shows and swiping is disabled.
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(AppRunService.class, Host.startServices().get(0));
        Host.until(() -> main.pullToRefresh.isRefreshing());
        assertFalse(main.pullToRefresh.isEnabled());

        // Releasing the latch lets the fetch finish. awaitRun then waits for the run's last step,
        // the start of the recommendations service.
        hold.countDown();
        Host.awaitRun();
        // Ten stories are expected, and story number 10 comes first because the list is ordered
        // newest first.
        Host.until(() -> !main.pullToRefresh.isRefreshing() && all.list.size() == 10);
        assertTrue(main.pullToRefresh.isEnabled());
        assertEquals("Story number 10 of the local news", all.list.get(0).title);

        // the next swipe starts the next run
        swipe.onRefresh();
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(AppRunService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheRunWhoseNewStoriesGiveOneSummary() throws Exception {
        // The explicit broadcast reaches OnBootReceiver as the boot broadcast would; idling the
        // looper delivers it.
        context.sendBroadcast(new Intent(context, OnBootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The test expects a single alarm that repeats hourly and starts AppService.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(AppService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm only queues AppService, and startServices runs it. Afterwards a wake
        // lock is expected to exist and no longer be held.
        alarms.fireAlarm(alarm);
        assertEquals(AppService.class, Host.startServices().get(0));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertFalse(lock.isHeld());
        // The first run stores ten stories, and the test expects no summary for that first fetch.
        assertEquals(10, new PagesDAL(context).getAllPages().size());
        assertNull(summary());

        // Adds two new links of five words each; the next run is expected to count exactly these
        // two.
        addLinks("/n1", "A new story today here", "/n2", "Second new story of today");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The loop in startServices also runs any service that is queued while it is running.
        Host.startServices();
        Notification notification = summary();
        assertEquals("2 new stories:\n", notification.extras.getString(Notification.EXTRA_TITLE));
        // The site is stored without flags, so the summary is expected to be silent.
        assertNull(notification.sound);

        // tapping opens the main screen
        assertEquals(IntentActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // setup() runs onCreate, which starts MainActivity and then finishes at once.
        IntentActivity tapped = Robolectric.buildActivity(IntentActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void dismissingTheSummaryMarksItsStoriesNotifiedAndSeen() throws Exception {
        // The first run stores the front page's links; the second finds only /n1 as new, leaving
        // exactly one unnotified story.
        new RunService(context).runOnForeground(null);
        addLinks("/n1", "A new story today here");
        new RunService(context).runOnForeground(null);
        PagesDAL dal = new PagesDAL(context);
        assertEquals(1, dal.getUnnotifiedNews().size());

        // Sending the delete intent stands in for dismissing the summary. It is expected to reach
        // the receiver, which starts CleanUpIntent.
        summary().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.startServices().contains(CleanUpIntent.class));
        assertEquals(0, dal.getUnnotifiedNews().size());
        assertEquals("true", dal.getPageByUrl(link("/n1")).isSeen);

        // Android runs the clean-up on a worker thread, which has no looper; its toast still shows
        CleanUpIntent cleanUp = Robolectric.buildIntentService(CleanUpIntent.class).create().get();
        int toasts = ShadowToast.shownToastCount();
        // The FutureTask runs onHandleIntent on a plain thread, and work.get() rethrows anything
        // it throws, so a failure on that thread fails the test.
        FutureTask<Void> work = new FutureTask<>(() -> cleanUp.onHandleIntent(null), null);
        new Thread(work).start();
        work.get();
        // Idling the main looper lets anything posted from the worker thread run before the toast
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstFetchTakesTenLongLinksInFullAndLaterFetchesEachNewLink() {
        // Runs one fetch of the site list on the test thread.
        new getSkelet(context, null).doInForeground();
        PagesDAL dal = new PagesDAL(context);
        List<Pages> shown = dal.getAllPages();
        // Ten of the twelve eight-word links are taken. Index 9 is story 1, the oldest, which
        // shows the list is newest first.
        assertEquals(10, shown.size());
        assertEquals("Story number 1 of the local news", shown.get(9).title);
        Pages full = dal.getPageByUrl(link("/s1"));
        // A taken story is expected to have the extracted html, a description that starts with the
        // page title, the article's image, and the front page's icon link as its logo.
        assertTrue(full.html.contains("The council voted"));
        assertTrue(full.description.startsWith("River park approved The council voted"));
        assertEquals("http://127.0.0.1/park.jpg", full.image);
        assertEquals(link("/logo.png"), full.logo);
        // First-fetch stories are expected to be marked notified and not new, so no summary
        // follows them.
        assertEquals("true", full.isNotified);
        assertEquals("false", full.isNew);
        // The links not taken are expected to be stored anyway: two eight-word links, the
        // five-word one and the two-word one, each disabled and without html.
        for (String rest : new String[] {"/s11", "/s12", "/short", "/about"}) {
            Pages stored = dal.getPageByUrl(link(rest));
            assertEquals("false", stored.getEnable());
            assertEquals("true", stored.isNotified);
            assertNull(stored.html);
        }

        // On a later fetch, a four-word link is expected to be taken as new and fetched, while a
        // three-word link is not stored at all, giving 11 shown stories.
        addLinks("/n1", "Four words in link", "/n2", "Only three words");
        new getSkelet(context, null).doInForeground();
        Pages later = dal.getPageByUrl(link("/n1"));
        assertEquals("true", later.getEnable());
        assertEquals("true", later.isNew);
        assertEquals("false", later.isNotified);
        assertTrue(later.html.contains("The council voted"));
        assertFalse(dal.pageUrlExist(link("/n2")));
        assertEquals(11, dal.getAllPages().size());

        // The same site code with three flags appended. With these flags, a new story is expected
        // to be neither new nor waiting for notification.
        Host.sites(site + "##@##true##@##false##@##false");
        addLinks("/n3", "A site with notifications off");
        new getSkelet(context, null).doInForeground();
        Pages quiet = dal.getPageByUrl(link("/n3"));
        assertEquals("false", quiet.isNew);
        assertEquals("true", quiet.isNotified);
    }

    @Test
    public void summaryCountsAllListsFourAndRingsForASiteWithSound() {
        // Both sites are on port 1, where no test server listens, so only the six stored stories
        // are counted. Only the second site has three true flags.
        Host.sites("127.0.0.1:1/quiet.html", "127.0.0.1:1/loud.html##@##true##@##true##@##true");
        PagesDAL dal = new PagesDAL(context);
        // Six stories are inserted in order, so Title 6 is the newest. The first comes from the
        // loud site and the rest from the quiet one.
        for (int i = 1; i <= 6; i++)
            dal.insertPage("", "", "q/" + i, "", "true", "false", "false", "127.0.0.1:1/" + (i == 1 ? "loud" : "quiet") + ".html",
                    "Title " + i, String.valueOf(System.currentTimeMillis()), "", true);
        new RunService(context).runOnForeground(null);
        Notification notification = summary();
        // The title counts all six and the big text lists the four newest, then "...". One story
        // from the loud site is enough for the bell sound, and hasNew is expected to be false
        // afterwards.
        assertEquals("6 new stories:\n", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("- Title 6\n- Title 5\n- Title 4\n- Title 3\n...", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Uri.parse("android.resource://com.welneria.anyfeed/raw/bell"), notification.sound);
        assertFalse(dal.hasNew());
    }

    @Test
    public void wifiOnlyFetchesNothingOnMobileData() {
        // Counts front page requests; each request is one site fetch.
        AtomicInteger fetches = new AtomicInteger();
        server.createContext("/front.html", exchange -> {
            fetches.incrementAndGet();
            Host.serve(exchange, pages.get("/front.html"));
        });
        context.getSharedPreferences("skelet_data", Context.MODE_PRIVATE).edit().putBoolean("UseOnlyWifi", true).commit();
        // With Wi-Fi only switched on, mobile data alone should give no fetch and Wi-Fi one. With
        // it switched off, mobile should give one and no network none, so the count goes 0, 1, 2,
        // 2.
        Host.network(false, true);
        new RunService(context).runOnForeground(null);
        assertEquals(0, fetches.get());

        Host.network(true, true);
        new RunService(context).runOnForeground(null);
        assertEquals(1, fetches.get());

        context.getSharedPreferences("skelet_data", Context.MODE_PRIVATE).edit().putBoolean("UseOnlyWifi", false).commit();
        Host.network(false, true);
        new RunService(context).runOnForeground(null);
        assertEquals(2, fetches.get());

        Host.network(false, false);
        new RunService(context).runOnForeground(null);
        assertEquals(2, fetches.get());
    }

    @Test
    public void articleTextIsChosenOverMenusAndDescriptionAndImageFallBack() {
        // getkhabar is given the html directly, without going through the server.
        SiteData data = new getkhabar(ARTICLE).getSiteData();
        assertTrue(data.html.contains("Residents who campaigned"));
        assertFalse(data.html.contains("World news"));
        assertFalse(data.html.contains("Read more about the council"));
        assertFalse(data.html.contains("Contact"));
        // The description is cut to 200 characters and " ..." is appended, 204 characters in all.
        assertEquals(200 + " ...".length(), data.description.length());
        assertTrue(data.description.endsWith(" ..."));
        assertEquals("http://127.0.0.1/park.jpg", data.image);

        // the story's own block has no sibling index, though the block around it has one
        String p = "<p>The council voted on Tuesday evening to approve the long debated riverside park, ending a dispute.</p>";
        // The story sits in an inner div that also holds the title. The outer div adds an aside,
        // and the extracted html is expected to keep the third paragraph and leave out the aside.
        String nested = new getkhabar("<html><head><title>River park approved</title></head><body><div class='top'>Top</div>"
                + "<div><div><h1>River park approved</h1>" + p + p.replace("council", "mayor") + p.replace("council", "board") + "</div>"
                + "<aside>Weather for the weekend: sunny spells with a light breeze from the west coast.</aside></div>"
                + "<div>Footer</div></body></html>").getSiteData().html;
        assertTrue(nested.contains("The board voted"));
        assertFalse(nested.contains("Weather for the weekend"));
    }

    @Test
    public void rssItemsWithLinksAndKeywordTags() {
        // Three items, the middle one with a relative link; that item is expected to be dropped,
        // leaving two.
        pages.put("/feed.xml", "<rss><channel><title>Feed</title>"
                + "<item><title>First item</title><link>" + link("/s1") + "</link><description>One</description></item>"
                + "<item><title>No link</title><link>relative/path</link></item>"
                + "<item><title>Second item</title><link>" + link("/s2") + "</link><description>Two</description></item>"
                + "</channel></rss>");
        List<RssItem> items = new RssGetter().getRss(link("/feed.xml"));
        assertEquals(2, items.size());
        assertEquals(link("/s1"), items.get(0).link);
        assertEquals("First item", items.get(0).title);
        assertEquals("Two", items.get(1).description);
        // an address already percent-encoded, as a non-Latin path is
        pages.put("/f\u00e9ed.xml", pages.get("/feed.xml"));
        // HttpExchange decodes the request path, so the accented path matches only if the already
        // encoded url is sent without being encoded a second time.
        assertEquals(2, new RssGetter().getRss(link("/f%C3%A9ed.xml")).size());

        Tager tager = new Tager();
        // Tags are expected split on hyphen, space, parentheses, dot and colon, in first-seen
        // order, with the repeated "tech" listed once.
        tager.getMeta("tech-apps (tech).news_apps:news");
        assertEquals("[tech, apps, news]", tager.gettag().toString());
        // A string with no separator is expected to come back as a single tag.
        tager.getMeta("single");
        assertEquals("[single]", tager.gettag().toString());
    }
}
