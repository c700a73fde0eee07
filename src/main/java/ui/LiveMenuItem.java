package ui;

/** The action buttons of the live view's menu, with the word each shows. */
public enum LiveMenuItem {
    RECORD("Record"), MELODY("Melody"), TEMP("Temp"), PAN("Pan"), MIC("Talk"), HUMIDITY("Humidity"),
    STOARGE("Storage"), MUTE("Mute"), PRESET("Preset"), HD("HD"), ZOOM("Zoom"), SETTINGS("Settings"),
    CLB("Calibrate"), BTA("BTA");

    public final String label;

    LiveMenuItem(String label) {
        this.label = label;
    }
}
