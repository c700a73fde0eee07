/*
 * Models the attributes object of a device command for Gson. Each field's @SerializedName fixes
 * its JSON key, and three fields hold nested objects that become nested JSON objects. Every other
 * field is a String, even values that look numeric such as the duration. All fields start null,
 * and with Gson's default settings a null field is left out of the JSON, so an instance carries
 * only what was set. The getters and setters are plain accessors, and
 * PublishCommandRequestBody.Builder fills an instance lazily through them.
 */
package base.hubble.command;

import com.google.gson.annotations.SerializedName;

public class CommandAttributes {

    @SerializedName("alarm")
    private String alarm;
    @SerializedName("dogbarks")
    private String dogbarks;
    @SerializedName("dur")
    private String dur;
    @SerializedName("duty_cycle")
    private String duty_cycle;
    @SerializedName("manual_rec")
    private String manual_rec;
    @SerializedName("manual_snap")
    private String manual_snap;
    @SerializedName("mode")
    private String mode;
    /**
     * Nested object serialized under mvr_toggle_attributes; the builder merges grid and zone into
     * whatever instance is already here rather than replacing it.
     */
    @SerializedName("mvr_toggle_attributes")
    private CommandMvrAttributes mvr_toggle_attributes;
    @SerializedName("rec")
    private String rec;
    @SerializedName("setup")
    private String setup;
    @SerializedName("snap")
    private String snap;
    @SerializedName("stream_name")
    private String stream_name;
    /**
     * Nested object under streaming_attributes; the builder's stream setters add to this same
     * instance one value at a time.
     */
    @SerializedName("streaming_attributes")
    private CommandStreamingAttributes streaming_attributes;
    @SerializedName("tag_attributes")
    private CommandTagAttributes tag_attributes;
    @SerializedName("value")
    private String value;

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getDogBarks() {
        return dogbarks;
    }

    public void setDogBarks(String dogbarks) {
        this.dogbarks = dogbarks;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public String getDutyCycle() {
        return duty_cycle;
    }

    public void setDutyCycle(String duty_cycle) {
        this.duty_cycle = duty_cycle;
    }

    public String getManualRec() {
        return manual_rec;
    }

    public void setManualRec(String manual_rec) {
        this.manual_rec = manual_rec;
    }

    public String getManualSnap() {
        return manual_snap;
    }

    public void setManualSnap(String manual_snap) {
        this.manual_snap = manual_snap;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Reader paired with setMvrToggleAttributes; a null result means no mvr values have been set
     * yet, and the builder uses that to decide whether to create a new object.
     */
    public CommandMvrAttributes getMvrToggleTttributes() {
        return mvr_toggle_attributes;
    }

    public void setMvrToggleAttributes(CommandMvrAttributes mvr_toggle_attributes) {
        this.mvr_toggle_attributes = mvr_toggle_attributes;
    }

    public String getRec() {
        return rec;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
    }

    public String getSnap() {
        return snap;
    }

    public void setSnap(String snap) {
        this.snap = snap;
    }

    public String getStreamName() {
        return stream_name;
    }

    public void setStreamName(String stream_name) {
        this.stream_name = stream_name;
    }

    public CommandTagAttributes getTagAttributes() {
        return tag_attributes;
    }

    public void setTagAttributes(CommandTagAttributes tag_attributes) {
        this.tag_attributes = tag_attributes;
    }

    public CommandStreamingAttributes getStreamingAttributes() {
        return streaming_attributes;
    }

    public void setStreamingAttributes(CommandStreamingAttributes streaming_attributes) {
        this.streaming_attributes = streaming_attributes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
