package ui;

import com.syvalia.R;

/**
 * The action buttons of the live view's menu, with the word each shows and its art (placeholder
 * shapes, one colour an action); mute, record and talk have their own art while on.
 */
public enum LiveMenuItem {
    RECORD("Record", R.drawable.live_menu_record, R.drawable.live_menu_record_on),
    MELODY("Melody", R.drawable.live_menu_melody), TEMP("Temp", R.drawable.live_menu_temp),
    PAN("Pan", R.drawable.live_menu_pan), MIC("Talk", R.drawable.live_menu_talk, R.drawable.live_menu_talk_on),
    HUMIDITY("Humidity", R.drawable.live_menu_humidity), STOARGE("Storage", R.drawable.live_menu_storage),
    MUTE("Mute", R.drawable.live_menu_mute, R.drawable.live_menu_mute_on), PRESET("Preset", R.drawable.live_menu_preset),
    HD("HD", R.drawable.live_menu_hd), ZOOM("Zoom", R.drawable.live_menu_zoom),
    SETTINGS("Settings", R.drawable.live_menu_settings), CLB("Calibrate", R.drawable.live_menu_calibrate),
    BTA("BTA", R.drawable.live_menu_bta);

    public final String label;
    public final int art;
    public final int onArt;

    LiveMenuItem(String label, int art) {
        this(label, art, art);
    }

    LiveMenuItem(String label, int art, int onArt) {
        this.label = label;
        this.art = art;
        this.onArt = onArt;
    }
}
