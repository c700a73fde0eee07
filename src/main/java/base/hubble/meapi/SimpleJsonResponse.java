package base.hubble.meapi;

/**
 * A reply that carries only a status and a message (logout, delete, password requests).
 */
public class SimpleJsonResponse extends JsonResponse {
}
