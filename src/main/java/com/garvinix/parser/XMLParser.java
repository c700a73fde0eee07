/*
 * Walks the document once with a pull parser, building an Article at each item start and
 * collecting it at the item end. Observers get the list in a single notification after the
 * document ends, an empty list if there are no items; an exception part way means no notification
 * at all.
 */
package com.garvinix.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an RSS feed into articles and hands the list to its observers. The provider is the
 * channel's title; the image is an item's enclosure or media thumbnail, or the first img of its
 * description, and the HD image its media:content.
 */
public class XMLParser extends java.util.Observable {

    /**
     * Captures the src value of an img tag, quoted in single or double quotes, in any letter case.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public void parseXML(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        ArrayList<Article> articles = new ArrayList<>();
        // The first title seen outside any item, normally the channel's, is copied into each
        // article created after it; later titles outside items leave it unchanged.
        String provider = null;
        Article article = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    article = new Article();
                    article.setProvider(provider);
                } else if (article == null) {
                    if ("title".equals(name) && provider == null) {
                        provider = parser.nextText().trim();
                    }
                } else if ("title".equals(name)) {
                    article.setTitle(parser.nextText().trim());
                } else if ("link".equals(name)) {
                    article.setLink(parser.nextText().trim());
                } else if ("description".equals(name)) {
                    article.setDescription(parser.nextText().trim());
                    Matcher img = IMG.matcher(article.getDescription());
                    // The description's img is only a fallback: it is taken when no enclosure or
                    // thumbnail came earlier, and one that comes later overwrites it.
                    if (article.getImage() == null && img.find()) {
                        article.setImage(img.group(1));
                    }
                } else if ("enclosure".equals(name) || "media:thumbnail".equals(name) || "thumbnail".equals(name)) {
                    article.setImage(parser.getAttributeValue(null, "url"));
                } else if ("media:content".equals(name) || "content".equals(name) && parser.getAttributeValue(null, "url") != null) {
                    article.setImageHD(parser.getAttributeValue(null, "url"));
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && article != null) {
                // An item without a description ends with "" rather than null.
                if (article.getDescription() == null) {
                    article.setDescription("");
                }
                articles.add(article);
                article = null;
            }
        }
        setChanged();
        notifyObservers(articles);
    }
}
