package base.hubble.meapi.device;

/**
 * One camera's entry in a device status reply: its device and that device's status
 * ("online", "standby" or "offline").
 */
public class DeviceStatusResponseData {
    private StatusDevice device;

    public StatusDevice getDevice() {
        return device;
    }

    public static class StatusDevice {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
