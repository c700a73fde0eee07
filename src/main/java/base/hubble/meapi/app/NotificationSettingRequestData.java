/*
 * Holds an API key and an ordered list of per-device alert settings. Each addSetting call wraps
 * its three values in an inner settings object and appends it to the list. Build the object with
 * the key first, then fill the list one setting at a time.
 */
package base.hubble.meapi.app;

import java.util.ArrayList;

public class NotificationSettingRequestData {

    class _NotificationSetting {

        public _NotificationSetting(int device_id, int alert, boolean enable) {
            this.device_id = device_id;
            this.alert = alert;
            this.is_enable = enable;
        }

       
        private int alert;
        private int device_id;       
        private boolean is_enable;
    }

    public NotificationSettingRequestData(String api_key) {
        this.api_key = api_key;
        this.settings = new ArrayList();
    }

    /**
     * Appends without looking for an existing entry, so two calls with the same device_id and
     * alert leave two entries, kept in call order.
     */
    public void addSetting(int device_id, int alert, boolean enable) {
        _NotificationSetting notificationSetting = new _NotificationSetting(
                device_id, alert, enable);
        this.settings.add(notificationSetting);
    }

    private String api_key;
    private ArrayList settings;
}
