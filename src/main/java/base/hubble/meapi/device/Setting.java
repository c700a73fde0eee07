/*
 * Collects named integer settings with an API key; SettingRequest serializes the whole object with
 * gson. addSetting appends in call order, so a repeated name adds a second entry instead of
 * replacing the first.
 */
package base.hubble.meapi.device;

import java.util.ArrayList;

public class Setting {
    private String api_key;
    private ArrayList settings;

    public Setting(String key) {
        api_key = key;
        settings = new ArrayList();
    }

    public void addSetting(String name, int value) {
        _Setting _setting = new _Setting(name, value);
        settings.add(_setting);
    }

    class _Setting {
        private String name;
        private int value;

        public _Setting(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

}
