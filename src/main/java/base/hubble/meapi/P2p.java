/*
 * Each method builds a JsonRequest against PublicDefines.getServerURL(), sends it and casts the
 * parsed reply to its response type. Both methods block, and any IOException from the request
 * reaches the caller.
 */
package base.hubble.meapi;

import base.hubble.meapi.p2p.GetNatTypeResponse;
import base.hubble.meapi.p2p.UpdateNatTypeResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/** Static entry point for the P2P calls of the server: the NAT type of the phone's network. */
public class P2p {

    /**
     * The lookup sends the operator in the query string. The update sends only the key in the
     * query and puts the other fields in a JSON body.
     */
    private static final String GET_NAT_TYPE_URI = "/v1/p2p/nat_type.json?operator=%s";
    private static final String UPDATE_NAT_TYPE_URI = "/v1/p2p/nat_type.json?api_key=%s";

    public static GetNatTypeResponse getNatType(String operatorNumber)
            throws MalformedURLException, SocketTimeoutException, IOException {
        JsonRequest request = new JsonRequest();
        // A null operator becomes an empty "operator=" parameter rather than the text "null" that
        // String.format would produce.
        request.setUrl(PublicDefines.getServerURL()
                + String.format(GET_NAT_TYPE_URI, operatorNumber == null ? "" : operatorNumber));
        request.setMethod(PublicDefines.HTTP_MEHOD_GET);
        // The cast holds as long as getResponse returns an instance of the class it is given.
        return (GetNatTypeResponse) request.getResponse(GetNatTypeResponse.class);
    }

    public static UpdateNatTypeResponse updateNatType(String operatorCode, String operatorName, String natType,
            String apiKey, String deviceName, String appVersion)
            throws MalformedURLException, SocketTimeoutException, IOException {
        // Keys in a HashMap have no fixed order; null arguments are put into the map as they are.
        Map<String, String> data = new HashMap<>();
        data.put("operator_code", operatorCode);
        data.put("operator_name", operatorName);
        data.put("nat_type", natType);
        data.put("device_name", deviceName);
        data.put("app_version", appVersion);
        JsonRequest request = new JsonRequest();
        request.setUrl(PublicDefines.getServerURL() + String.format(UPDATE_NAT_TYPE_URI, apiKey));
        request.setMethod(PublicDefines.HTTP_METHOD_POST);
        request.setJsonData(data);
        return (UpdateNatTypeResponse) request.getResponse(UpdateNatTypeResponse.class);
    }
}
