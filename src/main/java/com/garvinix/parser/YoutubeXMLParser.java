/*
 * Walks an Atom document once, creating a Video at each entry start and adding it to the list at
 * the entry end. Observers get the list in one notification after the document ends, an empty list
 * if there are no entries. The author name read before any entry becomes each video's default
 * provider.
 */
package com.garvinix.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads a video channel's Atom feed into videos and hands the list to its observers: each
 * entry's yt:videoId, title, media:thumbnail and media:statistics views; the provider is the
 * feed's author.
 */
public class YoutubeXMLParser extends java.util.Observable {

    public void parseXML(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        ArrayList<Video> videos = new ArrayList<>();
        String provider = null;
        boolean inAuthor = false;
        Video video = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Read for every event; it is null for text events, which no branch then matches.
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("entry".equals(name)) {
                    video = new Video();
                    video.setProvider(provider);
                } else if ("author".equals(name)) {
                    inAuthor = true;
                } else if ("name".equals(name) && inAuthor) {
                    String author = parser.nextText().trim();
                    if (video == null) {
                        provider = author;
                    } else {
                        video.setProvider(author);
                    }
                } else if (video == null) {
                    // Tags before the first entry, such as the feed's own title, are skipped, and
                    // the loop still advances.
                    continue;
                } else if ("yt:videoId".equals(name) || "videoId".equals(name)) {
                    video.setId(parser.nextText().trim());
                } else if ("title".equals(name) && video.getTitle() == null) {
                    video.setTitle(parser.nextText().trim());
                } else if ("media:thumbnail".equals(name) || "thumbnail".equals(name)) {
                    video.setImage(parser.getAttributeValue(null, "url"));
                } else if ("media:statistics".equals(name) || "statistics".equals(name)) {
                    video.setViews(parser.getAttributeValue(null, "views"));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("author".equals(name)) {
                    inAuthor = false;
                } else if ("entry".equals(name) && video != null) {
                    // Entries without statistics get "0" views rather than null.
                    if (video.getViews() == null) {
                        video.setViews("0");
                    }
                    videos.add(video);
                    video = null;
                }
            }
        }
        setChanged();
        notifyObservers(videos);
    }
}
