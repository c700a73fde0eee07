/*
 * Holds one pumping session record for a user: an int epoch value, total time, left and right
 * quantities and optional notes, with plain getters and setters and one derived sum. It is
 * Serializable so whole records can be passed around, and PumpingDataList groups them into pages.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import java.io.Serializable;

public class PumpingData implements Serializable {
    /**
     * A fixed serial version keeps serialized records readable across builds, as long as the field
     * layout stays the same.
     */
    private static final long serialVersionUID = -7060210544600463380L;

    private int mEpochValue;

    private String mUserId;

    private int mTotalTime;

    private double mLeftQuanity;

    private double mRightQuantity;

    private String mNotes;

    public PumpingData(int mEpochValue, String mUserId, int mTotalTime, double mLeftQuanity, double mRightQuantity, String mNotes) {
        this.mEpochValue = mEpochValue;
        this.mUserId = mUserId;
        this.mTotalTime = mTotalTime;
        this.mLeftQuanity = mLeftQuanity;
        this.mRightQuantity = mRightQuantity;
        this.mNotes = mNotes;
    }

    /**
     * Leaves mNotes unset, so getNotes returns null for records built this way.
     */
    public PumpingData(int mEpochValue, String mUserId, int mTotalTime, double mLeftQuanity, double mRightQuantity) {
        this.mEpochValue = mEpochValue;
        this.mUserId = mUserId;
        this.mTotalTime = mTotalTime;
        this.mLeftQuanity = mLeftQuanity;
        this.mRightQuantity = mRightQuantity;
    }

    public int getEpochValue() {
        return mEpochValue;
    }

    public void setEpochValue(int mEpochValue) {
        this.mEpochValue = mEpochValue;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public double getLeftQuanity() {
        return mLeftQuanity;
    }

    public void setLeftQuanity(double mLeftQuanity) {
        this.mLeftQuanity = mLeftQuanity;
    }

    public double getRightQuantity() {
        return mRightQuantity;
    }

    public void setRightQuantity(double mRightQuantity) {
        this.mRightQuantity = mRightQuantity;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    /**
     * Worked out on each call rather than stored, so it reflects any setter; for example, left
     * 30.5 and right 20.0 give 50.5.
     */
    public double getTotalQuantity() {
        return mLeftQuanity + mRightQuantity;
    }
}
