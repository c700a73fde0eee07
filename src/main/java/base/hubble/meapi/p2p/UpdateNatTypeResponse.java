/*
 * The reply to a NAT type update, with no fields beyond JsonResponse's.
 */
package base.hubble.meapi.p2p;

import base.hubble.meapi.JsonResponse;

public class UpdateNatTypeResponse extends JsonResponse {
}
