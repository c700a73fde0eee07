package base.hubble.meapi.device;

/**
 * Last location of a device in a camera's details. Nothing reads its fields.
 */
public class DeviceLocation {
}
