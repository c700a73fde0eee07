package base.hubble.command;

import com.google.gson.annotations.SerializedName;

/** A camera command job as the job-status reply describes it. */
public class PublishCommandJobBasedData {
    @SerializedName("output")
    private PublishCommandOutput output;

    public PublishCommandOutput getOutput() {
        return output;
    }
}
