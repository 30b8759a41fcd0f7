/*
 * Checks, against the app's database, the rules the screens rest on. These are Site's parsing of a
 * url or coded url with three flags and the name it derives, Pages' relative date text, and
 * PagesDAL's storage. The PagesDAL cases cover repeated titles within a source, 24-row pages keyed
 * by the last id seen, change listeners filtered by source, and the seen and notified flags. Each
 * test fills one PagesDAL through insert, where only source, title, url and enable vary.
 */
package com.welneria.anyfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.database.PagesDataBaseListener;
import com.welneria.anyfeed.database.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the phone's jobs rest on: site codes, the relative dates and the story store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    final Context context = RuntimeEnvironment.getApplication();
    final PagesDAL dal = new PagesDAL(context);

    /**
     * The other columns are filled the same way for every row, and the date is the current time.
     * In these tests, listing order therefore follows insertion order, with the newest first.
     */
    private void insert(String source, String title, String url, boolean enable) {
        dal.insertPage("d", "<p>h</p>", url, "", "false", "false", "false", source, title, String.valueOf(System.currentTimeMillis()), "", enable);
    }

    @Test
    public void siteCodesParseRoundTripAndNameTheSite() {
        Site bare = new Site("http://www.example.co/news");
        assertEquals("EXAMPLE", bare.getName());
        assertTrue(bare.getShowOnAllStories());
        assertTrue(bare.getNotification());
        assertFalse(bare.getNotificationSound());
        assertEquals("THEVERGE", new Site("www.theverge.com").getName());

        // The flags follow the url, separated by ##@##. The first is read back as show on All
        // stories and the third as notification sound.
        String code = "127.0.0.1:8000/front.html##@##false##@##true##@##true";
        Site coded = new Site(code);
        assertEquals("127.0.0.1:8000/front.html", coded.getUrl());
        assertFalse(coded.getShowOnAllStories());
        assertTrue(coded.getNotificationSound());
        assertEquals("127.0.0", coded.getName());
        assertEquals(code, coded.getCode());
        assertEquals(bare.getCode(), new Site(bare.getCode()).getCode());
    }

    /**
     * Each age in seconds is subtracted from now and falls in a band. For example, 150 s gives "2
     * min ago", 30 h gives "yesterday", 100 days gives "3 months ago", and 800 days gives "2 years
     * ago". A date one minute ahead reads "not yet".
     */
    @Test
    public void datesShowInTheirBands() {
        long[][] seconds = {{10}, {90}, {150}, {60 * 60}, {5 * 3600}, {30 * 3600}, {5 * 86400}, {40 * 86400}, {100 * 86400}, {400 * 86400}, {800 * 86400}};
        String[] expected = {"just now", "a minute ago", "2 min ago", "an hour ago", "5 hours ago", "yesterday", "5 days ago",
                "a month ago", "3 months ago", "a year ago", "2 years ago"};
        Pages page = new Pages(context);
        for (int i = 0; i < expected.length; i++) {
            page.setDate(String.valueOf(System.currentTimeMillis() - seconds[i][0] * 1000));
            assertEquals(expected[i], page.getDateForDisplay());
        }
        page.setDate(String.valueOf(System.currentTimeMillis() + 60000));
        assertEquals("not yet", page.getDateForDisplay());
    }

    /**
     * A title repeated within one source is stored disabled; the same title in another source is
     * not. With 30 stories in s3, page one holds s3's stories 30 to 7. Passing the 24th row's id
     * returns the 8 older enabled rows: stories 6 to 1, then s2/a, then s1/a. The disabled s1/b is
     * left out.
     */
    @Test
    public void repeatedTitleOfASourceIsStoredDisabledAndPagesGoByLastId() {
        insert("s1", "Same title", "s1/a", true);
        insert("s1", "Same title", "s1/b", true);
        insert("s2", "Same title", "s2/a", true);
        assertEquals("true", dal.getPageByUrl("s1/a").getEnable());
        assertEquals("false", dal.getPageByUrl("s1/b").getEnable());
        assertEquals("true", dal.getPageByUrl("s2/a").getEnable());

        for (int i = 1; i <= 30; i++)
            insert("s3", "Story " + i, "s3/" + i, true);
        List<Pages> first = dal.getAllPages(-1);
        assertEquals(24, first.size());
        assertEquals("Story 30", first.get(0).title);
        List<Pages> next = dal.getAllPages(first.get(23).id);
        assertEquals(8, next.size());
        assertEquals("Story 6", next.get(0).title);
        assertEquals("s2/a", next.get(6).url);
        assertEquals(6, dal.getPageBySource("s3", first.get(23).id).size());
        assertEquals(24, dal.getPageBySource("s3", -1).size());
        // The source argument leaves s1 out here: the 6 older s3 rows plus s2/a give 7.
        assertEquals(7, dal.getAllPages(first.get(23).id, "s1").size());
    }

    /**
     * Listener "l1" hears only inserts for l1, the listener with source "" hears every insert, and
     * an insert stored disabled notifies nobody. A listener added later on the empty source is
     * heard when seenAllNews runs.
     */
    @Test
    public void listenersHearTheirSourceAndTheEmptySourceHearsAll() {
        List<String> heard = new ArrayList<>();
        dal.addOnChangedListener(new PagesDataBaseListener("l1", () -> heard.add("l1")));
        dal.addOnChangedListener(new PagesDataBaseListener("", () -> heard.add("all")));
        insert("l2", "Other", "l2/1", true);
        assertEquals("[all]", heard.toString());
        insert("l1", "Mine", "l1/1", true);
        // Listener call order is not fixed, so the list is sorted before it is compared.
        Collections.sort(heard);
        assertEquals("[all, all, l1]", heard.toString());
        insert("l1", "Mine", "l1/2", false);
        assertEquals(3, heard.size());
        dal.addOnChangedListener(new PagesDataBaseListener("", () -> heard.add("replaced")));
        dal.seenAllNews();
        assertTrue(heard.contains("replaced"));
        dal.addOnChangedListener(new PagesDataBaseListener("", () -> { }));
    }

    /**
     * u1/1 is marked notified without firing listeners. The unnotified queries then return only
     * Two and Three, because u2/2 is disabled, and give one row per source when filtered.
     * seenAllNews marks only the notified row seen. isFirstFetch is false for u1, which has rows,
     * and true for u3, which has none.
     */
    @Test
    public void seenAllMarksNotifiedStoriesAndUnnotifiedQueriesGoBySource() {
        insert("u1", "One", "u1/1", true);
        insert("u1", "Two", "u1/2", true);
        insert("u2", "Three", "u2/1", true);
        insert("u2", "Four", "u2/2", false);
        Pages notified = dal.getPageByUrl("u1/1");
        notified.setisNotified("true");
        dal.pagesUpdateNoNotif(notified);

        assertEquals(2, dal.getUnnotifiedNews().size());
        assertEquals("Three", dal.getUnnotifiedNews("u2").get(0).title);
        assertEquals(1, dal.getUnnotifiedNews("u2").size());
        assertEquals("Two", dal.getUnnotifiedNews("u1").get(0).title);

        dal.seenAllNews();
        assertEquals("true", dal.getPageByUrl("u1/1").isSeen);
        assertEquals("false", dal.getPageByUrl("u1/2").isSeen);
        assertFalse(dal.isFirstFetch("u1"));
        assertTrue(dal.isFirstFetch("u3"));
    }
}
