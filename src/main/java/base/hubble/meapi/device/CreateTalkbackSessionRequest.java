/*
 * POSTs a request for a talk-back session on one camera and reads the reply as
 * CreateTalkbackSessionResponse; the uid and key are the only inputs.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Creates a talk-back session for a camera.
 */
public class CreateTalkbackSessionRequest extends JsonRequest {

    public CreateTalkbackSessionRequest(String apiKey, String uid) {
        String uri = String.format("/v1/devices/%s/create_talk_back_session.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        // No JSON data is set here, so uid and apiKey reach the server only through the URL. This
        // differs from StartTalkbackRequest, which sends a body.
        setMethod("POST");
    }

    public CreateTalkbackSessionResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CreateTalkbackSessionResponse) getResponse(CreateTalkbackSessionResponse.class);
    }
}
