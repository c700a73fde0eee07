/*
 * Builds a GET for the playlist of a camera's session and reads the reply as
 * GetRecordedVideosResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for the videos recorded in a camera's session.
 */
public class GetRecordedVideosRequest extends JsonRequest {

    public GetRecordedVideosRequest(String apiKey, String uid, String sessionKey) {
        // All three values go into the URL: uid in the path, and api_key and session_key in the
        // query. For example, "c1", "k" and "s" give
        // /v1/devices/c1/playlist.json?api_key=k&session_key=s.
        String uri = String.format("/v1/devices/%s/playlist.json?api_key=%s&session_key=%s", uid, apiKey, sessionKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public GetRecordedVideosResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (GetRecordedVideosResponse) getResponse(GetRecordedVideosResponse.class);
    }
}
