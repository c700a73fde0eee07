/*
 * Holds one growth measurement for a baby profile, identified by profile id and an int epoch
 * value. It stores height, weight and head size as doubles, plus optional notes. It is
 * Serializable with a fixed serialVersionUID, so stored instances stay readable across compatible
 * changes.
 */
package com.jalbebex.framework.norlera.growthtracker;

import java.io.Serializable;

public class GrowthData implements Serializable {

    private static final long serialVersionUID = -7060210544600464481L;
    private String mProfileId;
    private int mEpochValue;
    private double mHeight;
    private double mWeight;
    private double mHeadSize;
    private String mNotes;

    /**
     * Arguments are taken as height, weight, head but assigned in the reverse order, and callers
     * must follow the parameter order. Notes stay null with this constructor.
     */
    public GrowthData(String profileId, int epochValue, double height, double weight, double head) {
        mProfileId = profileId;
        mEpochValue = epochValue;
        mHeadSize = head;
        mWeight = weight;
        mHeight = height;
    }

    public GrowthData(String profileId, int epochValue, double height, double weight, double head,
                      String notes) {
        mProfileId = profileId;
        mEpochValue = epochValue;
        mHeadSize = head;
        mWeight = weight;
        mHeight = height;
        mNotes = notes;
    }

    public String getmProfileId() {
        return mProfileId;
    }

    public void setmProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public int getmEpochValue() {
        return mEpochValue;
    }

    public void setmEpochValue(int mEpochValue) {
        this.mEpochValue = mEpochValue;
    }

    public double getmHeadSize() {
        return mHeadSize;
    }

    public void setmHeadSize(float mHeadSize) {
        this.mHeadSize = mHeadSize;
    }

    public double getmWeight() {
        return mWeight;
    }

    public void setmWeight(float mWeight) {
        this.mWeight = mWeight;
    }

    public double getmHeight() {
        return mHeight;
    }

    public void setmHeight(float mHeight) {
        this.mHeight = mHeight;
    }

    public String getmNotes() {
        return mNotes;
    }

    public void setmNotes(String mNotes) {
        this.mNotes = mNotes;
    }
}
