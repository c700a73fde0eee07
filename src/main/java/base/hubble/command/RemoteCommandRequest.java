package base.hubble.command;

/**
 * A command for a camera that goes through the server (published, then its job awaited): whose
 * key, which camera, the command body, and how long to wait for the answer (ms).
 */
public class RemoteCommandRequest {
    private String apiKey;
    private String registrationId;
    private PublishCommandRequestBody publishCommandRequestBody;
    /** As long as the publish task itself allows by default. */
    private long commandTimeout = 30 * 1000;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public PublishCommandRequestBody getPublishCommandRequestBody() {
        return publishCommandRequestBody;
    }

    public void setPublishCommandRequestBody(PublishCommandRequestBody publishCommandRequestBody) {
        this.publishCommandRequestBody = publishCommandRequestBody;
    }

    public long getCommandTimeout() {
        return commandTimeout;
    }
}
