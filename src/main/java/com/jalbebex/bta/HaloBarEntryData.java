package com.jalbebex.bta;

import java.util.Date;

/**
 * What a bar of the sleep insight chart stands for: its label on the x axis and, for a day bar,
 * the window's end, its events' snapshots, clips and codes and the code of its peak event.
 */
public class HaloBarEntryData {
    private final String mLabel;
    private final Date mEventTime;
    private final String[] mSnapURL;
    private final String[] mClipURL;
    private final String[] mEventCode;
    private final String mPeakEventCode;

    public HaloBarEntryData(String label, Date eventTime, String[] snapURL, String[] clipURL,
                            String[] eventCode, String peakEventCode) {
        mLabel = label;
        mEventTime = eventTime;
        mSnapURL = snapURL;
        mClipURL = clipURL;
        mEventCode = eventCode;
        mPeakEventCode = peakEventCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public Date getEventTime() {
        return mEventTime;
    }

    public String[] getSnapURL() {
        return mSnapURL;
    }

    public String[] getClipURLArray() {
        return mClipURL;
    }

    public String[] getEventCode() {
        return mEventCode;
    }

    public String getPeakEventCode() {
        return mPeakEventCode;
    }
}
