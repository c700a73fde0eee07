/*
 * Builds a POST request that creates a session for a device, choosing the v1 or v2 endpoint from
 * the registration id. One form sends only the client type. The other also sends the client's NAT
 * address and port. getResponse asks the parent for the reply typed as CreateSessionKeyResponse2.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class CreateSessionKeyRequest2 extends JsonRequest {

    private static final String CREATE_SESSION_KEY_URI_V1 = "/v1/devices/%s/create_session.json?api_key=%s";
    private static final String CREATE_SESSION_KEY_URI_V2 = "/v2/devices/%s/create_session.json?api_key=%s";
    private static final String CREATE_SESSION_KEY_HTTP_METHOD = PublicDefines.HTTP_METHOD_POST;
    private static final String CREATE_SESSION_KEY_PARAM1 = "client_type";
    private static final String CREATE_SESION_KEY_PARAM_CLIENT_NAT_IP ="client_nat_ip";
    private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT ="client_nat_port";
    
    public CreateSessionKeyRequest2(String apiKey, String registrationID,
            String clientType) {
        super();
        // The endpoint is resolved before anything is set on the parent. The server URL is then
        // prefixed to it.
        String uri = getURL(apiKey, registrationID);
        Map<String, String> data = new HashMap<String, String>();
        data.put(CREATE_SESSION_KEY_PARAM1, clientType);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
        setJsonData(data);
    }

    public CreateSessionKeyRequest2(String apiKey, String registrationID,
                                    String clientType, String clientNatIp,int clientNatPort) {
        super();
        String uri = getURL(apiKey, registrationID);
        // An Object-valued map is used so the port can be stored as an Integer next to the string
        // values.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(CREATE_SESSION_KEY_PARAM1, clientType);
        data.put(CREATE_SESION_KEY_PARAM_CLIENT_NAT_IP, clientNatIp);
        data.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT, clientNatPort);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
        setJsonData(data);
    }

	/**
	 * Uses v2 when characters 2 to 5 of the registration id equal "0931" or "0921", ignoring case.
	 * For example, "010931ABCD" gives "0931" and selects v2. Any other id uses v1, including a
	 * null id or one shorter than six characters, since the model lookup then returns null; a null
	 * id appears as "null" in the path.
	 */
	private String getURL(String apiKey, String registrationID) {
		
		String url = null;
		if (PublicDefines.isVTechDeviceFromRegId(registrationID))
			url = String.format(CREATE_SESSION_KEY_URI_V2,
					registrationID, apiKey);
		else
			url = String.format(CREATE_SESSION_KEY_URI_V1,
					registrationID, apiKey);
		
		return url;
	}

	public CreateSessionKeyResponse2 getResponse()
            throws MalformedURLException, SocketTimeoutException, IOException {

        return (CreateSessionKeyResponse2) getResponse(CreateSessionKeyResponse2.class);
    }

}
