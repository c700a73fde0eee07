package base.hubble.meapi.device;

/**
 * Attributes of a BM device in a camera's details. Nothing reads its fields.
 */
public class Attributes {
}
