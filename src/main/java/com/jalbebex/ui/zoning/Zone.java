/*
 * Zone holds one rectangular area as a start point plus a width and height in pixels, along with
 * an id, name, integer status, detector array and a resolution string. ZoneCalculator builds it
 * with or without a resolution. Callers can also build it empty and fill it through the setters.
 * Only toString and copyZone work with the geometry; the other members just store and return
 * values.
 */
package com.jalbebex.ui.zoning;

import android.graphics.Point;

public class Zone {

    /**
     * Zone starting point representation with distance from origin
     */
    private Point mStartPoint;

    /**
     * Zone width in pixel
     */
    private int mZoneWidth;

    /**
     * Zone height in pixel
     */
    private int mZoneHeight;

    /**
     * Id of the zone
     */
    private String mZoneId;

    /**
     * Name of the zone
     */
    private String mZoneName;

    /**
     * Status of the zone
     */
    private int mStatus;

    /**
     * Detectors of the zone
     */
    private int[] mDetectors;

    /**
     * Resolution the zone refers to, as "WIDTHxHEIGHT"
     */
    private String mResolution;

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public Zone() {
    }

    public Zone(Point startPoint, int zoneWidth, int zoneHeight) {
        this.mStartPoint = startPoint;
        this.mZoneWidth = zoneWidth;
        this.mZoneHeight = zoneHeight;
    }

    /**
     * The resolution is formatted as width, "x", height, so 1920 and 1080 give "1920x1080".
     */
    public Zone(Point startPoint, int zoneWidth, int zoneHeight, int resolutionWidth, int resolutionHeight) {
        this.mStartPoint = startPoint;
        this.mZoneWidth = zoneWidth;
        this.mZoneHeight = zoneHeight;
        mResolution = String.valueOf(resolutionWidth) + "x" + String.valueOf(resolutionHeight);
    }

    public void setStartPoint(Point startPoint) {
        mStartPoint = startPoint;
    }

    public void setZoneWidth(int width) {
        mZoneWidth = width;
    }

    public void setZoneHeight(int height) {
        mZoneHeight = height;
    }

    public Point getStartPoint() {
        return mStartPoint;
    }

    public int getZoneWidth() {
        return mZoneWidth;
    }

    public int getZoneHeight() {
        return mZoneHeight;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public void setZoneId(String zoneId) {
        this.mZoneId = zoneId;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String mZoneName) {
        this.mZoneName = mZoneName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * The array is returned as stored, not copied, so edits by the caller change this zone's
     * detectors.
     */
    public int[] getDetectors() {
        return mDetectors;
    }

    public void setDetectors(int[] detectors) {
        this.mDetectors = detectors;
    }

    @Override
    public String toString() {
        // Reads mStartPoint directly, so the start point must be set, by a constructor or
        // setStartPoint, before this is called.
        String retVal = "x:" + mStartPoint.x + " y:" + mStartPoint.y + " width:" + mZoneWidth + " height:"
                + mZoneHeight;
        return retVal;
    }

    /**
     * Copies only the geometry; id, name, status, detectors and resolution keep their current
     * values. The Point reference is shared with source, so later changes to that Point's x or y
     * show in both zones.
     */
    public void copyZone(Zone source) {
        mStartPoint = source.getStartPoint();
        mZoneWidth = source.getZoneWidth();
        mZoneHeight = source.getZoneHeight();
    }
}
