/*
 * Builds a POST request that creates a session for a device on the v5 endpoint. It can ask for a
 * secure session by adding "secure" set to the string "true" in the JSON data. The first
 * constructor follows the caller's flag. The second adds secure only when the registration id
 * passes the same model check as CreateSessionKeyRequest2, and it also sends the NAT address and
 * port. getResponse returns the reply typed as CreateSessionKeyResponse3.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class CreateSessionKeyRequest3 extends JsonRequest {

    private static final String CREATE_SESSION_KEY_URI_V5 = "/v5/devices/%s/create_session.json?api_key=%s";
    private static final String CREATE_SESSION_KEY_HTTP_METHOD = PublicDefines.HTTP_METHOD_POST;
    private static final String CREATE_SESSION_KEY_PARAM1 = "client_type";
    private static final String CREATE_SESION_KEY_PARAM_CLIENT_NAT_IP ="client_nat_ip";
    private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT ="client_nat_port";
    private static final String CREATE_SESSION_KEY_PARAM_SECURE ="secure";
    
    
    public CreateSessionKeyRequest3(String apiKey, String registrationID,
            String clientType, boolean needSecure) {
        super();
        String uri = getURL(apiKey, registrationID);
        Map<String, String> data = new HashMap<String, String>();
        data.put(CREATE_SESSION_KEY_PARAM1, clientType);
        
        // When needSecure is false the key is left out entirely rather than sent as "false".
        if (needSecure) {
            data.put(CREATE_SESSION_KEY_PARAM_SECURE, "true");
        }
        
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
        setJsonData(data);
    }

    public CreateSessionKeyRequest3(String apiKey, String registrationID,
                                    String clientType, String clientNatIp,int clientNatPort) {
        super();
        // This call comes first, so a null registration id throws here, before the model check or
        // any setter on the parent runs.
        String uri = getURL(apiKey, registrationID);     
        Map<String, Object> data = new HashMap<String, Object>();
        
        // The caller has no say in this form; secure depends only on characters 2 to 5 of the id
        // being "0931" or "0921".
        boolean needSecure = PublicDefines.isVTechDeviceFromRegId(registrationID);
       
        data.put(CREATE_SESSION_KEY_PARAM1, clientType);
        data.put(CREATE_SESION_KEY_PARAM_CLIENT_NAT_IP, clientNatIp);
        data.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT, clientNatPort);
        
        // secure only requested for VTech device here,
        if (needSecure) {
            data.put(CREATE_SESSION_KEY_PARAM_SECURE, "true");
        }
        
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
        setJsonData(data);
    }

	/**
	 * Every id uses v5; for id "R1" and key "K" the path is
	 * "/v5/devices/R1/create_session.json?api_key=K". A null id throws NullPointerException, which
	 * makes both constructors fail.
	 */
	private String getURL(String apiKey, String registrationID) throws NullPointerException {
		
		String url = null;
		if (registrationID != null) {
		    url = String.format(CREATE_SESSION_KEY_URI_V5, registrationID, apiKey);
		}
		else {
            throw new NullPointerException("Null Device ID ");
		}
		
		return url;
	}

	public CreateSessionKeyResponse3 getResponse()
            throws MalformedURLException, SocketTimeoutException, IOException {

        return (CreateSessionKeyResponse3) getResponse(CreateSessionKeyResponse3.class);
    }

}
