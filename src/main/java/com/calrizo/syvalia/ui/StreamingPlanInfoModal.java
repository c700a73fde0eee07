/*
 * Holds the settings of a streaming plan: whether it is enabled, a blockFrom value, an early price
 * and a blocked price. Gson fills these fields from the JSON keys named in each SerializedName
 * annotation, and callers read or change them through plain getters and setters.
 */
package com.calrizo.syvalia.ui;

import com.google.gson.annotations.SerializedName;

public class StreamingPlanInfoModal {

    /**
     * Gson matches JSON keys through these annotations, so renaming a Java field leaves the wire
     * format unchanged, while changing an annotation string breaks parsing.
     */
    @SerializedName("enabled")
    private boolean isEnabled;

    @SerializedName("block_from")
    private long blockFrom;

    @SerializedName("early_price")
    private double earlyPrice;

    @SerializedName("blocked_price")
    private double blockedPrice;

    /**
     * All four values are stored as given, with no range or sign checks.
     */
    public StreamingPlanInfoModal(boolean isEnabled, long blockFrom, double earlyPrice, double blockedPrice) {
        this.isEnabled = isEnabled;
        this.blockFrom = blockFrom;
        this.earlyPrice = earlyPrice;
        this.blockedPrice = blockedPrice;
    }

    public void setBlockedPrice(double blockedPrice) {
        this.blockedPrice = blockedPrice;
    }

    public void setBlockFrom(long blockFrom) {
        this.blockFrom = blockFrom;
    }

    public void setEarlyPrice(double earlyPrice) {
        this.earlyPrice = earlyPrice;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public double getBlockedPrice() {
        return blockedPrice;
    }

    public long getBlockFrom() {
        return blockFrom;
    }

    public double getEarlyPrice() {
        return earlyPrice;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
