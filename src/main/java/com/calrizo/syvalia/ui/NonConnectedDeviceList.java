/*
 * Holds one dashboard tile: an action id the click handler switches on, a display name, and a
 * drawable resource for its icon.
 */
package com.calrizo.syvalia.ui;

public class NonConnectedDeviceList {
    private String mName;
    private int mImageId;
    private int mId;

    public NonConnectedDeviceList(int id, String name, int imageId) {
        this.mId = id;
        this.mName = name;
        this.mImageId = imageId;
    }

    public String getName() {
        return mName;
    }

    public int getImageId() {
        return mImageId;
    }

    public int getId() {
        return mId;
    }
}
