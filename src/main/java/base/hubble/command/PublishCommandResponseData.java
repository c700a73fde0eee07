package base.hubble.command;

import com.google.gson.annotations.SerializedName;

/** The data of a publish-command reply: its status and, when the camera answered at once, the output. */
public class PublishCommandResponseData {
    @SerializedName("status")
    private int status;
    @SerializedName("output")
    private PublishCommandOutput output;

    public int getStatus() {
        return status;
    }

    public PublishCommandOutput getOutput() {
        return output;
    }
}
