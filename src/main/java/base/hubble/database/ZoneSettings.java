/*
 * A plain holder with no persistence of its own. Each getter and setter reads or writes one field
 * directly. Nothing checks the fields for consistency, and nothing syncs them.
 */
package base.hubble.database;

import java.util.Arrays;

/**
 * The motion zone of a camera as the server last gave it, kept in the device's settings with the
 * time it was synced.
 */
public class ZoneSettings {

    private String zoneId;
    private String userId;
    private String name;
    private int type;
    private int status;
    /**
     * Has a setter but no getter, and toString leaves it out, so nothing shown here reads it back.
     */
    private int[] notificationChannels;
    /**
     * The setter keeps the caller's array itself, not a copy, so later changes to that array show
     * through here.
     */
    private int[] detectors;
    /**
     * Position and size of the zone; the unit is whatever the server sends, and nothing here
     * bounds or checks them.
     */
    private int xCord;
    private int yCord;
    private int width;
    private int height;
    private long lastSyncTime;

    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public void setNotificationChannels(int[] notificationChannels) { this.notificationChannels = notificationChannels; }
    public int[] getDetectors() { return detectors; }
    public void setDetectors(int[] detectors) { this.detectors = detectors; }
    public int getXCord() { return xCord; }
    public void setXCord(int xCord) { this.xCord = xCord; }
    public int getYCord() { return yCord; }
    public void setYCord(int yCord) { this.yCord = yCord; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getLastSyncTime() { return lastSyncTime; }
    public void setLastSyncTime(long lastSyncTime) { this.lastSyncTime = lastSyncTime; }

    @Override
    public String toString() {
        // Prints the name in quotes and the detectors through Arrays.toString, so a null array
        // shows as "null". E.g. zone z1 named Door at 10,20 sized 30x40 with status 1 prints
        // "{zone z1 'Door' at 10,20 30x40, status 1, detectors [1, 2]}".
        return "{zone " + zoneId + " '" + name + "' at " + xCord + "," + yCord + " " + width + "x" + height
                + ", status " + status + ", detectors " + Arrays.toString(detectors) + "}";
    }
}
