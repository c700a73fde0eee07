package base.hubble.meapi.device;

/**
 * One setting of a device in a camera's details. Nothing reads its fields.
 */
public class DeviceSetting {
}
