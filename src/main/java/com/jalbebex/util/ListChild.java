package com.jalbebex.util;

/**
 * One row of the camera settings list: its title, the text shown and the values read from or
 * sent to the camera, with the previous values kept while a change is in progress.
 */
public class ListChild {
    public String title;
    public String value;
    public String oldValue;
    public int intValue;
    public int oldIntValue;
    public int secondaryIntValue;
    public boolean booleanValue;
    public boolean oldBooleanValue;
    public boolean secondaryBooleanValue;
    public boolean isSetInProgress;
    /** Motion detection type: "md", "bsc", "bsd" or "" when off. */
    public String modeVda;
    public int motionSource;

    /** Puts back the values kept from before a change that the camera refused. */
    public void revertToOldCopy() {
        value = oldValue;
        intValue = oldIntValue;
        booleanValue = oldBooleanValue;
    }
}
