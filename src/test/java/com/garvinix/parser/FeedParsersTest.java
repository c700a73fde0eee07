/*
 * Feeds two fixed documents to the two parsers and checks the lists they hand to their observers.
 * RSS holds two items: one has an image inside its description and an HD media link, the other has
 * only an enclosure and no description. VIDEOS holds one full video entry and one bare entry. Each
 * test takes the first value its observer receives as the whole parsed list. Both documents are
 * public, so the service and screen tests serve the same feeds.
 */
package com.garvinix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The feed parsers: what each item or entry of a feed becomes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParsersTest {

    /**
     * The channel title Baby Care becomes each article's provider; the first item's image URL sits
     * inside CDATA HTML.
     */
    public static final String RSS = "<?xml version=\"1.0\"?><rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
            + "<title>Baby Care</title><link>http://example.org/</link>"
            + "<item><title>Bath time</title><link>http://example.org/bath</link>"
            + "<description><![CDATA[<p><img src=\"http://example.org/bath.png\"/>Warm water</p>]]></description>"
            + "<media:content url=\"http://example.org/bath-hd.jpg\"/></item>"
            + "<item><title>Naps</title><link>http://example.org/naps</link>"
            + "<enclosure url=\"http://example.org/naps.jpg\" type=\"image/jpeg\"/></item>"
            + "</channel></rss>";

    /**
     * The feed-level author Growth fills in for the second entry, which has none of its own.
     */
    public static final String VIDEOS = "<?xml version=\"1.0\"?><feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
            + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<title>Growth channel</title><author><name>Growth</name></author>"
            + "<entry><yt:videoId>abc123</yt:videoId><title>First steps</title>"
            + "<author><name>Growth</name></author><media:group><media:title>First steps</media:title>"
            + "<media:thumbnail url=\"http://example.org/abc.jpg\"/>"
            + "<media:community><media:statistics views=\"1200\"/></media:community></media:group></entry>"
            + "<entry><yt:videoId>def456</yt:videoId><title>Crawling</title></entry>"
            + "</feed>";

    @Test
    @SuppressWarnings("unchecked")
    public void rssItemsBecomeArticlesOfTheChannel() throws Exception {
        List<Object> seen = new ArrayList<>();
        XMLParser parser = new XMLParser();
        // The observer receives the parsed list as its data argument.
        parser.addObserver((o, data) -> seen.add(data));
        // The result is read right after parseXML returns, with no looper idle.
        parser.parseXML(RSS);

        ArrayList<Article> articles = (ArrayList<Article>) seen.get(0);
        assertEquals(2, articles.size());
        Article bath = articles.get(0);
        assertEquals("Bath time", bath.getTitle());
        assertEquals("http://example.org/bath", bath.getLink());
        assertEquals("Baby Care", bath.getProvider());
        // The plain image comes from the img tag in the description HTML, the HD one from
        // media:content.
        assertEquals("http://example.org/bath.png", bath.getImage());
        assertEquals("http://example.org/bath-hd.jpg", bath.getImageHD());
        Article naps = articles.get(1);
        // With no description image, the enclosure URL gives the image.
        assertEquals("http://example.org/naps.jpg", naps.getImage());
        assertNull(naps.getImageHD());
        // A missing description becomes an empty string, not null.
        assertEquals("", naps.getDescription());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoEntriesKeepTheirIdViewsAndAuthor() throws Exception {
        List<Object> seen = new ArrayList<>();
        YoutubeXMLParser parser = new YoutubeXMLParser();
        parser.addObserver((o, data) -> seen.add(data));
        parser.parseXML(VIDEOS);

        ArrayList<Video> videos = (ArrayList<Video>) seen.get(0);
        assertEquals(2, videos.size());
        assertEquals("abc123", videos.get(0).getId());
        assertEquals("First steps", videos.get(0).getTitle());
        assertEquals("Growth", videos.get(0).getProvider());
        // The view count is kept as the attribute's string, not a number.
        assertEquals("1200", videos.get(0).getViews());
        assertEquals("http://example.org/abc.jpg", videos.get(0).getImage());
        // An entry without statistics or its own author: no views, the feed's author.
        assertEquals("0", videos.get(1).getViews());
        assertEquals("Growth", videos.get(1).getProvider());
    }
}
