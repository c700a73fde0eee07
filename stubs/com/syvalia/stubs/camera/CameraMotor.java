package com.syvalia.stubs.camera;

import java.util.Map;
import java.util.TreeMap;

/**
 * The pan-tilt motor of the camera stand-in and its presets. The position is kept in the
 * camera's settings "pan" and "tilt" (steps from the start, 0 and 0), so get_pan / get_tilt read it.
 * <ul>
 * <li>move_left / move_right (and their _step forms) turn pan one step; move_forward /
 * move_backward turn tilt; lr_stop / fb_stop stop the motor;</li>
 * <li>set_preset_point&value=N keeps the position as preset N; move_preset_point&value=N
 * returns to it (-1 when N was never kept); get_preset_point lists the presets kept.</li>
 * </ul>
 */
public final class CameraMotor {

    /** The preset positions, "pan,tilt" by number. */
    public final Map<String, String> presets = new TreeMap<>();

    /** The reply to a motor command, or null when the command is not about the motor. */
    String command(Camera camera, String name, Map<String, String> params) {
        Map<String, String> settings = camera.settings;
        String value = params.get("value");
        switch (name) {
            case "move_left":
            case "move_left_step":
            case "move_right":
            case "move_right_step":
            case "move_forward":
            case "move_forward_step":
            case "move_backward":
            case "move_backward_step": {
                String axis = name.contains("left") || name.contains("right") ? "pan" : "tilt";
                int step = name.contains("right") || name.contains("forward") ? 1 : -1;
                settings.put(axis, String.valueOf(Integer.parseInt(settings.getOrDefault(axis, "0")) + step));
                return name + ": 0";
            }
            case "lr_stop":
            case "fb_stop":
                return name + ": 0";
            case "set_preset_point":
                if (value == null) return name + ": -1";
                presets.put(value, settings.getOrDefault("pan", "0") + "," + settings.getOrDefault("tilt", "0"));
                return name + ": 0";
            case "move_preset_point": {
                String preset = value == null ? null : presets.get(value);
                if (preset == null) return name + ": -1";
                settings.put("pan", preset.split(",")[0]);
                settings.put("tilt", preset.split(",")[1]);
                return name + ": 0";
            }
            case "get_preset_point":
                return name + ": " + String.join(",", presets.keySet());
            default:
                return null;
        }
    }
}
