package base.hubble.meapi.device;

/**
 * Recovery data of a device in a camera's details. Nothing reads its fields.
 */
public class DeviceRecovery {
}
