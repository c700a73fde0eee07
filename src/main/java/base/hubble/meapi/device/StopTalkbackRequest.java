/*
 * POSTs the stop of talk-back and reads the reply as StopTalkbackResponse. It mirrors
 * StartTalkbackRequest, except for the path segment stop_talk_back.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stops talk-back on a talk-back session.
 */
public class StopTalkbackRequest extends JsonRequest {

    public StopTalkbackRequest(String apiKey, String talkbackUid) {
        // No device id is in the path; the key is the only query parameter.
        String uri = String.format("/v1/devices/stop_talk_back.json?api_key=%s", apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("POST");
        // The same talkback_uid field as in StartTalkbackRequest carries the session to stop, for
        // example {"talkback_uid":"t1"}.
        Map<String, String> data = new HashMap<>();
        data.put("talkback_uid", talkbackUid);
        setJsonData(data);
    }

    public StopTalkbackResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (StopTalkbackResponse) getResponse(StopTalkbackResponse.class);
    }
}
