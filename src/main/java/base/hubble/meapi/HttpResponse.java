/*
 * Carries the code and text, fixed at construction. The headers are attached later through the
 * setter.
 */
package base.hubble.meapi;

import java.util.List;
import java.util.Map;

/**
 * The raw result of a JsonRequest: the HTTP code, the reply text and its headers.
 */
public class HttpResponse {
    private final int responseCode;
    private final String response;
    /**
     * Not final and not set by the constructor, so it stays null until setResponseHeaders is
     * called.
     */
    private Map<String, List<String>> responseHeaders;

    public HttpResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
