/*
 * Holds the streaming sub-object of a command's attributes, written by Gson under each field's
 * @SerializedName key; CommandAttributes nests it as streaming_attributes, and the request builder
 * fills it one value at a time through these setters.
 */
package base.hubble.command;

import com.google.gson.annotations.SerializedName;

public class CommandStreamingAttributes {

    @SerializedName("client_nat_ip")
    private String client_nat_ip;
    /**
     * The port is kept as a String, so nothing here checks that it is numeric or in range; the
     * text is passed through as given.
     */
    @SerializedName("client_nat_port")
    private String client_nat_port;
    @SerializedName("mode")
    private String mode;
    @SerializedName("stream_id")
    private String stream_id;
    @SerializedName("time_stamp")
    private String time_stamp;
    @SerializedName("year")
    private String year;

    public String getClientNatIp() {
        return client_nat_ip;
    }

    public void setClientNatIp(String client_nat_ip) {
        this.client_nat_ip = client_nat_ip;
    }

    public String getClientNatPort() {
        return client_nat_port;
    }

    public void setClientNatPort(String client_nat_port) {
        this.client_nat_port = client_nat_port;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStreamId() {
        return stream_id;
    }

    public void setStreamId(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getTimeStamp() {
        return time_stamp;
    }

    public void setTimeStamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
