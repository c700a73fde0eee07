/*
 * Holds one device event as public fields with matching getters and setters. Equality and hashing
 * skip id and compare timeStamp only after integer division by 1000, so events whose stamps fall
 * in the same block of 1000 count as the same event.
 */
package com.jalbebex.framework.service.device.model;

public class Event {
    public int id;
    public String deviceID;
    public String name;
    public String value;
    public long timeStamp;
    public String apiKey;

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getId() {
        return id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance always matches. Null or any other class, including a subclass, never
        // matches.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Integer division truncates toward zero, so 1000 and 1999 both give 1 and match, while
        // 999 gives 0 and does not match 1000. Both -999 and 999 give 0.
        if (timeStamp / 1000 != event.timeStamp / 1000) return false;
        // The remaining fields are compared with equals on this object's values; null fields
        // match only null.
        if (deviceID != null ? !deviceID.equals(event.deviceID) : event.deviceID != null) return false;
        if (name != null ? !name.equals(event.name) : event.name != null) return false;
        if (value != null ? !value.equals(event.value) : event.value != null) return false;
        return apiKey != null ? apiKey.equals(event.apiKey) : event.apiKey == null;

    }

    /**
     * Hashes every field except id, using timeStamp divided by 1000 to match equals.
     */
    @Override
    public int hashCode() {
        int result = deviceID != null ? deviceID.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        // The divided stamp is folded from 64 to 32 bits by XOR-ing its high half into its low
        // half, which keeps hashCode consistent with equals.
        result = 31 * result + (int) ((timeStamp / 1000) ^ ((timeStamp / 1000) >>> 32));
        result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The raw timeStamp is printed, so two equal events can show different stamps here.
        return "Event{" +
                "id=" + id +
                ", deviceID='" + deviceID + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", timeStamp=" + timeStamp +
                ", apiKey='" + apiKey + '\'' +
                '}';
    }
}
