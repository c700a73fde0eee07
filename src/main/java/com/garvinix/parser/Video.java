/*
 * Carries one video from YoutubeXMLParser to the list and, through an intent, to the video screen.
 * Its five string fields are written to and read from a Parcel in one fixed order.
 */
package com.garvinix.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a video feed, as {@link YoutubeXMLParser} reads it. Parcelable, as the list is
 * handed to the video screen in an intent.
 */
public class Video implements Parcelable {

    private String id;
    private String title;
    private String provider;
    private String views;
    private String image;

    /**
     * Used by the parser, which fills the fields through the setters.
     */
    public Video() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them (id, title, provider, views,
     * image), so a change to one side needs the same change to the other.
     */
    protected Video(Parcel in) {
        id = in.readString();
        title = in.readString();
        provider = in.readString();
        views = in.readString();
        image = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(provider);
        dest.writeString(views);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no flags are set.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
