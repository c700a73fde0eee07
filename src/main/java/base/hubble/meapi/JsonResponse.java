package base.hubble.meapi;

import java.util.List;
import java.util.Map;

/**
 * Base of the JSON replies read by JsonRequest: {"status": ..., "message": ...}, with the HTTP
 * headers of the reply.
 */
public class JsonResponse {
    private int status;
    private String message;
    private transient Map<String, List<String>> responseHeaders;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
