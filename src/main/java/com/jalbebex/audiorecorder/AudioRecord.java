/*
 * Holds one recording's display name, date text and file path, plus two flags for whether it is
 * playing and whether it has been uploaded. The date is kept as a string, and the adapter reads a
 * value with no slash as epoch milliseconds.
 */
package com.jalbebex.audiorecorder;

public class AudioRecord {

    private String mName;
    private String mDate;
    private String mFilePath;
    private boolean mIsPlaying;
    private boolean mIsUploaded;

    public AudioRecord(final String mName, final String mDate, final String mFilePath) {
        this.mName = mName;
        this.mDate = mDate;
        this.mFilePath = mFilePath;

        // Both flags start false, so a newly built record shows the play icon and counts as not
        // uploaded.
        mIsPlaying = false;
        mIsUploaded = false;
    }

    /**
     * Leaves every field at its Java default: null strings and false flags.
     */
    public AudioRecord() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean mIsPlaying) {
        this.mIsPlaying = mIsPlaying;
    }


    public boolean isUploaded() {
        return mIsUploaded;
    }

    public void setUploaded(final boolean mIsUploaded) {
        this.mIsUploaded = mIsUploaded;
    }

    /**
     * Leaves out both flags, so two records that differ only in playing or uploaded state print
     * the same.
     */
    @Override
    public String toString() {
        return "AudioRecord{" +
                "mName='" + mName + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                '}';
    }
}
