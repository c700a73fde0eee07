package base.hubble.meapi.device;

/**
 * Last accessibility data of a device in a camera's details. Nothing reads its fields.
 */
public class DeviceAccessibility {
}
