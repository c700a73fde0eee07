/*
 * Plain data holder for one nappy entry, identified by a profile id and an integer epoch value,
 * the pair the repository uses for delete and lookup. The three constructors set more fields in
 * turn; any field a constructor omits stays null until its setter is called. toString prints every
 * field, nulls included, for logging.
 */
package com.jalbebex.framework.norlera.nappytracker;

public class NappyData {
    private String mProfileId;
    /**
     * Stored as int: a millisecond epoch would not fit, and a seconds epoch fits only up to
     * 2147483647.
     */
    private int mEpochValue;
    private String mType;
    private String mTexture;
    private String mColour;
    private String mNotes;

    /**
     * Leaves texture, colour and notes null.
     */
    public NappyData(String mProfileId, int mEpochValue, String nappyType) {
        this.mProfileId = mProfileId;
        this.mEpochValue = mEpochValue;
        this.mType = nappyType;
    }

    /**
     * Leaves notes null.
     */
    public NappyData(String mProfileId, int mEpochValue, String nappyType, String texture, String colour) {
        this.mProfileId = mProfileId;
        this.mEpochValue = mEpochValue;
        this.mType = nappyType;
        this.mTexture = texture;
        this.mColour = colour;
    }

    public NappyData(String mProfileId, int mEpochValue, String nappyType, String mTexture, String mColour, String mNotes) {
        this.mProfileId = mProfileId;
        this.mEpochValue = mEpochValue;
        this.mType = nappyType;
        this.mTexture = mTexture;
        this.mColour = mColour;
        this.mNotes = mNotes;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public int getEpochValue() {
        return mEpochValue;
    }

    public void setEpochValue(int mEpochValue) {
        this.mEpochValue = mEpochValue;
    }

    public String getType() {
        return mType;
    }

    public void setType(String nappyType) {
        this.mType = nappyType;
    }

    public String getTexture() {
        return mTexture;
    }

    public void setTexture(String texture) {
        this.mTexture = texture;
    }

    public String getColour() {
        return mColour;
    }

    public void setColour(String mColour) {
        this.mColour = mColour;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside quotes, for example mNotes='null'.
        return "NappyData{" +
                "mProfileId='" + mProfileId + '\'' +
                ", mEpochValue=" + mEpochValue +
                ", mType='" + mType + '\'' +
                ", mTexture='" + mTexture + '\'' +
                ", mColour='" + mColour + '\'' +
                ", mNotes='" + mNotes + '\'' +
                '}';
    }
}
