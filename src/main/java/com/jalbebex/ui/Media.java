/*
 * Holds one media store entry. Its id, URI, path, name, size, type, dimensions and date are fixed
 * when it is built. The thumbnail's id, name and URI, and the summary flag, can be set afterwards,
 * so a clip can be paired with a snapshot after it is created.
 */
package com.jalbebex.ui;

import android.net.Uri;

/**
 * One saved snapshot, clip or recording as the media store lists it. A clip may carry the
 * snapshot that serves as its thumbnail.
 */
public class Media {

    private final long mId;
    private final Uri mUri;
    private final String mPath;
    private final String mName;
    private final String mSize;
    private final String mMimeType;
    private final String mWidth;
    private final String mHeight;
    /** Milliseconds since the epoch, as text. */
    private final String mDate;
    /**
     * The thumbnail fields stay mutable and may be null: the constructor takes them, and the
     * setters can fill or replace them later.
     */
    private Long mThumbId;
    private String mThumbName;
    private Uri mThumbUri;
    /**
     * The constructor does not set this, so it is false until setSummaryVideo is called.
     */
    private boolean mSummaryVideo;

    /**
     * Size, width, height and date arrive as text and are kept unparsed; thumbId is a boxed Long
     * so it can be null when there is no thumbnail.
     */
    public Media(long id, Uri uri, String path, String name, String size, String mimeType, String width,
                 String height, String date, Long thumbId, String thumbName, Uri thumbUri) {
        mId = id;
        mUri = uri;
        mPath = path;
        mName = name;
        mSize = size;
        mMimeType = mimeType;
        mWidth = width;
        mHeight = height;
        mDate = date;
        mThumbId = thumbId;
        mThumbName = thumbName;
        mThumbUri = thumbUri;
    }

    public long getId() {
        return mId;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getDate() {
        return mDate;
    }

    public Long getThumbId() {
        return mThumbId;
    }

    public void setThumbId(Long thumbId) {
        mThumbId = thumbId;
    }

    public String getThumbName() {
        return mThumbName;
    }

    public void setThumbName(String thumbName) {
        mThumbName = thumbName;
    }

    public Uri getThumbUri() {
        return mThumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        mThumbUri = thumbUri;
    }

    public boolean isSummaryVideo() {
        return mSummaryVideo;
    }

    public void setSummaryVideo(boolean summaryVideo) {
        mSummaryVideo = summaryVideo;
    }
}
