/*
 * Builds a lookup table of DeviceCommand lists, keyed by a Pair of model id and firmware version.
 * getCommands resolves a profile to one of those lists, falling back to the (0, "default") list.
 * getCommand scans the resolved list for the first command whose name matches. The constructor
 * fills in the default list and nothing else, so with no other entries added to commandMap, every
 * lookup ends up in that list.
 */
package com.jalbebex.devcomm;

import android.util.Pair;

import base.hubble.database.DeviceProfile;

import com.jalbebex.devcomm.models.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceCommandFactory {

    /**
     * The key is a raw android.util.Pair, whose equals and hashCode use both elements. A lookup
     * therefore has to match the model id and the firmware version exactly, including their
     * runtime types.
     */
    HashMap<Pair, ArrayList<DeviceCommand>> commandMap = new HashMap<Pair, ArrayList<DeviceCommand>>();

    public DeviceCommandFactory() {
        // An anonymous ArrayList subclass filled in its instance initializer. Insertion order
        // matters, because getCommand returns the first entry whose name matches. Each entry's
        // fourth argument is null, and its type is one of getter, setter or instruction.
        ArrayList<DeviceCommand> commands = new ArrayList<DeviceCommand>() {
            {
                // Most entries repeat the same string twice; the entries where the two strings
                // differ are noted below.
                add(new DeviceCommand("get_firmware_version", "get_firmware_version", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_cam_park", "get_cam_park", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_cam_park", "set_cam_park", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_park_timer", "get_park_timer", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_park_timer", "set_park_timer", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_time_zone", "get_time_zone", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_time_zone", "set_time_zone", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_adaptive_bitrate", "get_adaptive_bitrate", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_adaptive_bitrate", "set_adaptive_bitrate", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_video_bitrate", "get_video_bitrate", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_video_bitrate", "set_video_bitrate", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_server_auth", "set_server_auth", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_motion_sensitivity", "set_motion_sensitivity", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_motion_sensitivity", "get_motion_sensitivity", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_resolution", "get_resolution", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_resolution", "set_resolution", Constants.CommandType.setter, null));
                add(new DeviceCommand("setup_wireless_save", "setup_wireless_save", Constants.CommandType.setter, null));
                add(new DeviceCommand("value_temperature", "value_temperature", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_udid", "get_udid", Constants.CommandType.getter, null));
                add(new DeviceCommand("start_sd_recording", "start_sd_recording", Constants.CommandType.instruction, null));
                add(new DeviceCommand("stop_sd_recording", "stop_sd_recording", Constants.CommandType.instruction, null));
                add(new DeviceCommand("get_mac_address", "get_mac_address", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_soc_version", "get_soc_version", Constants.CommandType.getter, null));
                // Here the two strings differ by a trailing "d": "get_temp_hi_enabled" next to
                // "get_temp_hi_enable". The four temperature enable entries follow the same
                // pattern.
                add(new DeviceCommand("get_temp_hi_enabled", "get_temp_hi_enable", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_temp_lo_enabled", "get_temp_lo_enable", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_temp_hi_enabled", "set_temp_hi_enable", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_temp_lo_enabled", "set_temp_lo_enable", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_temp_hi_threshold", "get_temp_hi_threshold", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_temp_hi_threshold", "set_temp_hi_threshold", Constants.CommandType.setter, null));
                // The two strings differ again: "low" in the first and "lo" in the second, for
                // both threshold getter and setter.
                add(new DeviceCommand("get_temp_low_threshold", "get_temp_lo_threshold", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_temp_low_threshold", "set_temp_lo_threshold", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_version", "get_version", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_model", "get_model", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_master_key", "set_master_key", Constants.CommandType.setter, null));
                add(new DeviceCommand("restart_system", "restart_system", Constants.CommandType.instruction, null));
                add(new DeviceCommand("reset_factory", "reset_factory", Constants.CommandType.instruction, null));
                add(new DeviceCommand("get_brightness", "get_brightness", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_brightness", "set_brightness", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_contrast", "set_contrast", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_contrast", "get_contrast", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_brightness", "set_brightness", Constants.CommandType.setter, null));
                add(new DeviceCommand("device_setting", "device_setting", Constants.CommandType.instruction, null));
                add(new DeviceCommand("camera_parameter_setting", "camera_parameter_setting", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_wifi_strength", "get_wifi_strength", Constants.CommandType.getter, null));
                // These names contain query-style fragments such as "&grid=1x1&zone=". getCommand
                // compares with String.equals, so a caller has to pass the full string exactly as
                // written.
                add(new DeviceCommand("set_motion_area&grid=1x1&zone=00", "set_motion_area&grid=1x1&zone=00", Constants.CommandType.instruction, null));
                add(new DeviceCommand("set_motion_area&grid=1x1&zone=", "set_motion_area&grid=1x1&zone=", Constants.CommandType.instruction, null));
                add(new DeviceCommand("get_motion_area", "get_motion_area", Constants.CommandType.getter, null));
                add(new DeviceCommand("move_left", "move_left", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_left_step", "move_left_step", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_right", "move_right", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_right_step", "move_right_step", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_backward", "move_backward", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_backward_step", "move_backward_step", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_forward", "move_forward", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_forward_step", "move_forward_step", Constants.CommandType.instruction, null));
                // Here a short name sits beside a string that carries a fixed value,
                // "set_v_cruise&value=90". The next entry does the same with the horizontal cruise
                // string.
                add(new DeviceCommand("move_center", "set_v_cruise&value=90", Constants.CommandType.instruction, null));
                add(new DeviceCommand("move_centerH", "set_h_cruise&value=90", Constants.CommandType.instruction, null));
                // The getter counterparts of the center moves pair "get_center" with
                // "get_v_cruise" and "get_centerH" with "get_h_cruise".
                add(new DeviceCommand("get_center", "get_v_cruise", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_centerH", "get_h_cruise", Constants.CommandType.getter, null));
                add(new DeviceCommand("vox_get_threshold", "vox_get_threshold", Constants.CommandType.getter, null));
                add(new DeviceCommand("vox_set_threshold", "vox_set_threshold", Constants.CommandType.setter, null));
                add(new DeviceCommand("vox_enable", "vox_enable", Constants.CommandType.instruction, null));
                add(new DeviceCommand("vox_disable", "vox_disable", Constants.CommandType.instruction, null));
                add(new DeviceCommand("vox_get_status", "vox_get_status", Constants.CommandType.getter, null));
                add(new DeviceCommand("value_flipup", "value_flipup", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_flipup", "set_flipup", Constants.CommandType.setter, null));
                add(new DeviceCommand("recording_active_duration", "recording_active_duration", Constants.CommandType.setter, null));
                add(new DeviceCommand("recording_cooloff_duration", "recording_cooloff_duration", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_spk_volume", "get_spk_volume", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_spk_volume", "set_spk_volume", Constants.CommandType.setter, null));
                add(new DeviceCommand("enable_telnet", "enable_telnet", Constants.CommandType.instruction, null));
                add(new DeviceCommand("get_recording_parameter", "get_recording_parameter", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_recording_parameter", "set_recording_parameter", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_static_ip", "set_static_ip", Constants.CommandType.setter, null));
                add(new DeviceCommand("mini_device_status", "mini_device_status", Constants.CommandType.getter, null));

                add(new DeviceCommand("get_flicker", "get_flicker", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_flicker", "set_flicker", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_image_snapshot", "get_image_snapshot", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_image_snapshot", "get_image_snapshot", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_led_func", "set_led_func", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_led_func", "get_led_func", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_ir_pwm", "set_ir_pwm", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_ir_pwm", "get_ir_pwm", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_recording_plan", "set_recording_plan", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_recording_plan", "get_recording_plan", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_night_vision", "set_night_vision", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_night_vision", "get_night_vision", Constants.CommandType.getter, null));
                add(new DeviceCommand("lr_stop", "lr_stop", Constants.CommandType.instruction, null));
                add(new DeviceCommand("fb_stop", "fb_stop", Constants.CommandType.instruction, null));
                add(new DeviceCommand("set_ir_mode", "set_ir_mode", Constants.CommandType.setter, null));
                add(new DeviceCommand("get_ir_mode", "get_ir_mode", Constants.CommandType.getter, null));
                // Unlike move_center, these setters pair with the cruise strings without a
                // built-in value, and they are typed as setters rather than instructions.
                add(new DeviceCommand("move_v", "set_v_cruise", Constants.CommandType.setter, null));
                add(new DeviceCommand("move_h", "set_h_cruise", Constants.CommandType.setter, null));
                // The short name "motor_status" sits beside the longer string "get_motor_status".
                add(new DeviceCommand("motor_status", "get_motor_status", Constants.CommandType.getter, null));

                // The preset entries pair short names with strings ending in "_point". move_preset
                // is typed as a setter even though its name reads like a movement.
                add(new DeviceCommand("set_preset","set_preset_point",Constants.CommandType.setter, null));
                add(new DeviceCommand("get_preset","get_preset_point",Constants.CommandType.getter, null));
                add(new DeviceCommand("move_preset","move_preset_point",Constants.CommandType.setter, null));
                add(new DeviceCommand("get_preset_support","get_preset_support",Constants.CommandType.getter, null));

                add(new DeviceCommand("camera_setting2", "camera_setting2", Constants.CommandType.getter, null));
                add(new DeviceCommand("overlay_date_set", "overlay_date_set", Constants.CommandType.setter, null));
                add(new DeviceCommand("overlay_date_get", "overlay_date_get", Constants.CommandType.getter, null));
                add(new DeviceCommand("start_ait_md", "start_ait_md", Constants.CommandType.getter, null));
                // The value is part of the name itself, so the "bsd" and "bsc" variants are
                // separate entries that a caller selects by their full string.
                add(new DeviceCommand("start_vda&value=bsd", "start_vda&value=bsd", Constants.CommandType.getter, null));
                add(new DeviceCommand("start_vda&value=bsc", "start_vda&value=bsc", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_humidity", "get_humidity", Constants.CommandType.getter, null));

                add(new DeviceCommand("get_soc_version", "get_soc_version", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_battery_percent", "get_battery_percent", Constants.CommandType.getter, null));
                add(new DeviceCommand("get_md_type", "get_md_type", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_playpause_motion_detection", "set_playpause_motion_detection", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_start_bed_time", "set_start_bed_time", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_BSC_duration_time", "set_BSC_duration_time", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_BSC_clip_delay_time", "set_BSC_clip_delay_time", Constants.CommandType.setter, null));
                add(new DeviceCommand("set_BSC_clip_life_time", "set_BSC_clip_life_time", Constants.CommandType.setter, null));

                // Both view mode entries pair their short names with longer strings, and the
                // setter's string starts with "switch_" instead of "set_".
                add(new DeviceCommand("get_view_mode", "get_video_driver_view_mode", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_view_mode", "switch_video_driver_view_mode", Constants.CommandType.setter, null));

                add(new DeviceCommand("get_night_light_status", "get_night_light_status", Constants.CommandType.getter, null));
                add(new DeviceCommand("set_night_light_status", "set_night_light_status", Constants.CommandType.setter, null));
            }
        };
        // The only key the constructor registers. getCommands falls back to it whenever a
        // profile's (model id, firmware version) pair is not in the map.
        commandMap.put(new Pair<Integer, String>(0, "default"), commands);
    }

    /**
     * A null profile goes straight to the default key. Otherwise the profile's pair is used only
     * if containsKey finds it; for example, a pair with no registered list resolves to (0,
     * "default").
     */
    public List<DeviceCommand> getCommands(DeviceProfile profile) {
        Pair model;
        if (profile == null)
            model = new Pair<Integer, String>(0, "default");
        else
            model = commandMap.containsKey(new Pair<>(profile.getModelId(), profile.getFirmwareVersion())) ?
                    new Pair<>(profile.getModelId(), profile.getFirmwareVersion()) :
                    new Pair<Integer, String>(0, "default");
        // Can be null only if the default key is missing from commandMap; getCommand checks for
        // that.
        return commandMap.get(model);
    }

    /**
     * Resolves the list for the profile, then does a linear, case-sensitive scan. It returns the
     * first command whose name equals commandName, and null when nothing matches, when the list is
     * empty, or when commandName is null.
     */
    public DeviceCommand getCommand(DeviceProfile profile, String commandName) {
        List<DeviceCommand> commands = getCommands(profile);
        if (commands != null && commands.size() > 0) {
            for (DeviceCommand command : commands) {
                if (command.name.equals(commandName))
                    return command;
            }
        }
        return null;
    }
}
