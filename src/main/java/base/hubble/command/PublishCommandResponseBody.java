package base.hubble.command;

import com.google.gson.annotations.SerializedName;

/** The body of a publish-command reply. */
public class PublishCommandResponseBody {
    @SerializedName("data")
    private PublishCommandResponseData response;

    public PublishCommandResponseData getResponse() {
        return response;
    }
}
