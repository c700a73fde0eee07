package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * The user's upload token.
 */
public class UploadTokenResponse extends JsonResponse {
}
