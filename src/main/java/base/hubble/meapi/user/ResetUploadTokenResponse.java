package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * The user's new upload token.
 */
public class ResetUploadTokenResponse extends JsonResponse {
}
