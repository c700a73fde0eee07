package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request to send command to camera
 */
public class SendCommandRequest extends JsonRequest {
    /**
     * Post method is used to send command
     */
    private static final String SEND_COMMAND_HTTP_METHOD = "POST";
    /**
     * Command parameter
     */
    private static final String SEND_COMMAND_PARAM2 = "command";
    /**
     * REST URL
     */
    private static final String SEND_COMMAND_URI =
            "/v1/devices/%s/send_command.json?api_key=%s";

    private static final String TAG = "SendCommandRequest";

    /**
     * Creates send command request
     *
     * @param apiKey : the api key
     * @param regId : the device registration id
     * @param cmd : the command
     */
    public SendCommandRequest(String apiKey,
                              String regId,
                              String cmd) {

        // regId fills the path and apiKey the query, in the order of the two %s.
        String uri = String.format(SEND_COMMAND_URI, regId, apiKey);
        Map<String, String> params = new HashMap<>();
        params.put (SEND_COMMAND_PARAM2, cmd);

        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(SEND_COMMAND_HTTP_METHOD);
        setJsonData(params);
    }

    /**
     * Direct variant: no api key and no JSON body. The command is appended unencoded as the raw
     * query, so url "X" and command "c=1" give "X/?c=1". A url ending in "/" would produce "//?".
     */
    public SendCommandRequest(String url, String command) {
        setUrl(url + "/?" + command);
        setMethod("GET");
    }

    /**
     * get send command response
     *
     * @return the send command response
     * @throws MalformedURLException if URL is wrong
     * @throws SocketTimeoutException if socket time out
     * @throws IOException on I/O error
     */
    public SendCommandResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SendCommandResponse)getResponse(SendCommandResponse.class);
    }
}
