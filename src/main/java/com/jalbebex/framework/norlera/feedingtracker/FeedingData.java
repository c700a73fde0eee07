/*
 * Holds one feeding log entry for a baby profile, identified by the profile id and an int epoch
 * value, with a getter and setter for each field. It is Serializable, and the fixed
 * serialVersionUID keeps previously serialized entries readable after compatible field changes.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import java.io.Serializable;

public class FeedingData implements Serializable {

    private static final long serialVersionUID = -7060210544600464480L;
    private String mProfileId;
    /**
     * Because this is an int, it tops out at 2147483647, so a millisecond-resolution epoch value
     * would not fit.
     */
    private int mEpochValue;
    private String mType;
    private String mSubType;
    /**
     * Quantity and the three time fields start at 0. The three-argument constructor leaves them
     * there, and it also leaves subtype, response and notes null.
     */
    private float mQuantity = 0;
    private int mTotalTime = 0;
    private int mLeftTime = 0;
    private int mRightTime = 0;
    private String mResponse;
    private String mNotes;

    /**
     * Minimal constructor that sets only the key fields and type; everything else must be set
     * through setters afterwards.
     */
    public FeedingData(int epochValue, String profileId, String type) {
        mEpochValue = epochValue;
        mProfileId = profileId;
        mType = type;
    }

    /**
     * Full constructor. The reponse argument is stored in mResponse. Left and right times are
     * stored as given, with no check that they add up to totalTime.
     */
    public FeedingData(int epochValue, String profileId, String type, String subType, float quantity,
                       int totalTime, int leftTime, int rightTime, String reponse, String notes) {
        mEpochValue = epochValue;
        mProfileId = profileId;
        mType = type;
        mSubType = subType;
        mQuantity = quantity;
        mTotalTime = totalTime;
        mLeftTime = leftTime;
        mRightTime = rightTime;
        mResponse = reponse;
        mNotes = notes;
    }

    public int getEpochValue() {
        return mEpochValue;
    }

    public void setEpochValue(int mEpoch) {
        this.mEpochValue = mEpoch;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public float getQuantity() {
        return mQuantity;
    }

    public void setQuantity(float mQuantity) {
        this.mQuantity = mQuantity;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int mTotal) {
        this.mTotalTime = mTotal;
    }

    public int getLeftTime() {
        return mLeftTime;
    }

    public void setLeftTime(int mLeft) {
        this.mLeftTime = mLeft;
    }

    public int getRightTime() {
        return mRightTime;
    }

    public void setRightTime(int mRight) {
        this.mRightTime = mRight;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String mResponse) {
        this.mResponse = mResponse;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }
}
