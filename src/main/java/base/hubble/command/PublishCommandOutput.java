package base.hubble.command;

import com.google.gson.annotations.SerializedName;

/** The outcome of a camera command job: the camera's reply, or the status and reason of a failure. */
public class PublishCommandOutput {
    @SerializedName("response_message")
    private String message;
    @SerializedName("status")
    private int status;
    @SerializedName("reason")
    private String reason;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
