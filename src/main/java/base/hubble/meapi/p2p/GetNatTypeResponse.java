/*
 * Parses the NAT type reply; getData returns its GetNatTypeResponseData part.
 */
package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonResponse;

public class GetNatTypeResponse extends JsonResponse {
    private GetNatTypeResponseData data;

    public GetNatTypeResponseData getData() {
        return data;
    }
}
