/*
 * Builds a DELETE on a camera's events and reads the reply as the generic SimpleJsonResponse; the
 * event filter is optional and goes in the query.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Deletes one event (or, with a null id, all events) of a camera.
 */
public class DeleteEventRequest extends JsonRequest {

    public DeleteEventRequest(String apiKey, String deviceId, String eventId) {
        String uri = String.format("/v1/devices/%s/events.json?api_key=%s", deviceId, apiKey);
        // The "&" is correct because api_key has already opened the query. For example, id "e7"
        // gives ...events.json?api_key=k&event_ids=e7, and a null id leaves the URL ending at the
        // key.
        if (eventId != null) uri += "&event_ids=" + eventId;
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("DELETE");
    }

    public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SimpleJsonResponse) getResponse(SimpleJsonResponse.class);
    }
}
