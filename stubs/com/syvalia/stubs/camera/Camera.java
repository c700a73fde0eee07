package com.syvalia.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a camera device (the baby monitor itself), which is not rebuilt here. It answers
 * the text commands the app sends, in the camera's reply form "command: value", and holds each
 * setting's value so that a change reads back.
 *
 * <p>How to use it:
 * <ul>
 * <li>{@link #add(String, String, String)} creates a camera and registers it by its registration
 * id; {@link #find(String)} looks it up, {@link #remove(String)} unplugs it, {@link #clear()}
 * unplugs all. A camera made with {@code new Camera(...)} is in pairing mode: not plugged in
 * until its setup (setup_wireless_save, set_server_auth, restart_system) joins it to the home
 * network. The cloud server stand-in forwards publish_command / send_command to
 * {@link #command(String)} of the camera found by registration id; an unknown id is a camera
 * that is offline.</li>
 * <li>{@link #command(String)} takes the command string as the app builds it, e.g.
 * {@code "get_brightness"} or {@code "set_brightness&value=3"}, and returns the reply, e.g.
 * {@code "get_brightness: 3"} / {@code "set_brightness: 0"} (0 done, -1 refused).</li>
 * <li>{@link #startHttp()} serves the camera's local HTTP interface
 * ({@code GET /?action=command&command=...}) on a free localhost port, for code that talks to
 * the camera on the local network; {@link #stopHttp()} ends it. {@link #startLocalHttp()} serves it
 * instead at port 80 of a loopback address of the camera's own ({@link #localIp}, 127.x.y.z), as
 * a camera on the phone's network is reached; the cloud stand-in gives that address as its local
 * IP.</li>
 * </ul>
 *
 * <p>Rules: {@code set_X&value=V} (or {@code &setup=V}) stores V under X (without either, the
 * rest of the string after the first '&'), and each other parameter P=W of it under X_P;
 * {@code get_X} (and a sensor's {@code value_X}) answers the stored value
 * of X, or -1 when X was never set and has no factory value. {@code camera_setting2} and
 * {@code camera_parameter_setting} answer several settings at once as
 * {@code "camera_setting2: code=value,..."}, and {@code camera_parameter_setting_3} a shower
 * head's likewise. The identity commands (get_udid, get_model, get_version,
 * get_firmware_version, get_mac_address) answer what the camera was made with. The microSD card:
 * {@code sd_card_free} answers the free space held as setting sd_card_free (-1: no card);
 * {@code start_sd_recording} starts a recording on the card (refused without a card or while one
 * runs), {@code stop_sd_recording} ends it and keeps it in {@link #sdRecordings}.
 */
public class Camera {

    private static final Map<String, Camera> CAMERAS = new ConcurrentHashMap<>();

    /** Short codes of camera_setting2, with the setting each one reports. */
    private static final String[][] SETTING2_CODES = {
            {"cm", "flipup"}, {"vl", "spk_volume"}, {"nv", "night_vision"}, {"br", "brightness"},
            {"vs", "contrast"}, {"md", "motion_sensitivity"}, {"sd", "sound_threshold"},
            {"overlay_date", "overlay_date"},
    };

    /** Short codes of camera_parameter_setting_3 (a shower head's state), likewise. */
    private static final String[][] SHOWER_HEAD_CODES = {
            {"nl", "soc_night_light_on"}, {"pj", "soc_projector_on"}, {"rm", "running_mode"},
            {"nli", "soc_night_light"}, {"nlc", "soc_night_light_mode"},
    };

    /** Short codes of camera_parameter_setting (a stand-by camera's state), likewise. */
    private static final String[][] PARAMETER_CODES = {
            {"ms", "motion_detection"}, {"me", "motion_sensitivity"}, {"vs", "vox"}, {"vt", "vox_threshold"},
            {"hs", "temp_hi_enable"}, {"ls", "temp_lo_enable"}, {"ht", "temp_hi_threshold"},
            {"lt", "temp_lo_threshold"}, {"bv", "battery_percent"},
            {"mvr", "motion_video_recording"}, {"ws", "wifi_strength"}, {"fs", "free_storage"},
    };

    public final String registrationId;
    public final String modelId;
    public volatile String firmwareVersion;
    public volatile String macAddress;
    /** The settings as the camera holds them, by the name in their get_/set_ commands. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** The media files it holds and what it plays (see {@link CameraMedia}). */
    public final CameraMedia media = new CameraMedia();
    /** The P2P sessions it opens (see {@link CameraP2p}). */
    public final CameraP2p p2p = new CameraP2p();
    /** Its side of the remote connection (see {@link CameraTunnel}). */
    public final CameraTunnel tunnel = new CameraTunnel(this);
    /** Its firmware upgrade (see {@link CameraFirmware}). */
    public final CameraFirmware firmware = new CameraFirmware();
    /** The recordings on its microSD card, and whether one is being made. */
    public final java.util.List<String> sdRecordings = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile boolean sdRecording;
    /** Its pan-tilt motor and presets (see {@link CameraMotor}); talkback heard over P2P, in bytes. */
    public final CameraMotor motor = new CameraMotor();
    public final java.util.concurrent.atomic.AtomicLong talkbackBytes = new java.util.concurrent.atomic.AtomicLong();

    private HttpServer http;
    /** Its own address on the phone's network while {@link #startLocalHttp()} serves it, else null. */
    public volatile String localIp;
    /** The next loopback address that {@link #startLocalHttp()} tries, counted in this process. */
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ADDRESS = new java.util.concurrent.atomic.AtomicInteger();

    public Camera(String registrationId, String modelId, String firmwareVersion) {
        this.registrationId = registrationId;
        this.modelId = modelId;
        this.firmwareVersion = firmwareVersion;
        this.macAddress = registrationId.length() >= 12
                ? registrationId.substring(registrationId.length() - 12) : registrationId;
        // Factory settings of a new camera.
        settings.put("brightness", "4");
        settings.put("contrast", "4");
        settings.put("spk_volume", "50");
        settings.put("night_vision", "0");
        settings.put("flipup", "0");
        settings.put("adaptive_bitrate", "on");
        settings.put("resolution", "720p");
        settings.put("video_bitrate", "600");
        settings.put("flicker", "60");
        settings.put("led_func", "1");
        settings.put("motion_sensitivity", "3");
        settings.put("motion_detection", "0");
        settings.put("vox", "0");
        settings.put("vox_threshold", "2");
        settings.put("temp_hi_enable", "0");
        settings.put("temp_lo_enable", "0");
        settings.put("temp_hi_threshold", "29");
        settings.put("temp_lo_threshold", "14");
        settings.put("night_light_status", "0");
        settings.put("battery_percent", "100");
        settings.put("temperature", "22.5");
        settings.put("humidity", "45");
        settings.put("video_quality", "1");
    }

    /** Makes a camera and plugs it in (replacing one of the same registration id). */
    public static Camera add(String registrationId, String modelId, String firmwareVersion) {
        Camera camera = new Camera(registrationId, modelId, firmwareVersion);
        CAMERAS.put(registrationId, camera);
        return camera;
    }

    /** The camera plugged in under that registration id, or null (offline or unknown). */
    public static Camera find(String registrationId) {
        return registrationId == null ? null : CAMERAS.get(registrationId);
    }

    public static void remove(String registrationId) {
        Camera camera = CAMERAS.remove(registrationId);
        if (camera != null) camera.stopHttp();
        if (camera != null) camera.p2p.closeAll();
        if (camera != null) camera.tunnel.stop();
    }

    /** Every camera plugged in (for the local discovery stand-in, {@link CameraDiscovery}). */
    public static java.util.Collection<Camera> all() {
        return CAMERAS.values();
    }

    public static void clear() {
        for (String id : CAMERAS.keySet()) remove(id);
    }

    /** Runs one command string and returns the camera's reply. */
    public synchronized String command(String commandString) {
        if (commandString == null || commandString.isEmpty()) return "error: -1";
        if (commandString.startsWith("action=command&command=")) commandString = commandString.substring(23);
        String[] parts = commandString.split("&", 2);
        String name = parts[0].trim().toLowerCase();
        Map<String, String> params = new LinkedHashMap<>();
        if (parts.length > 1) {
            for (String pair : parts[1].split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String mediaReply = media.command(this, name, params);
        if (mediaReply != null) return mediaReply;
        String p2pReply = p2p.command(this, name, params);
        if (p2pReply != null) return p2pReply;
        String motorReply = motor.command(this, name, params);
        if (motorReply != null) return motorReply;
        String firmwareReply = firmware.command(this, name);
        if (firmwareReply != null) return firmwareReply;
        switch (name) {
            case "get_udid":
                return name + ": " + registrationId;
            case "get_model":
                return name + ": " + modelId;
            case "get_version":
            case "get_firmware_version":
                return name + ": " + firmwareVersion;
            case "get_mac_address":
                return name + ": " + macAddress;
            case "camera_setting2":
            case "camera_parameter_setting":
                StringBuilder sb = new StringBuilder(name).append(": ");
                for (String[] code : name.equals("camera_setting2") ? SETTING2_CODES : PARAMETER_CODES) {
                    String v = settings.get(code[1]);
                    if (v != null) sb.append(code[0]).append('=').append(v).append(',');
                }
                return sb.toString();
            case "sd_card_free":
                return name + ": " + settings.getOrDefault(name, "-1");
            case "start_sd_recording":
                if (sdRecording || settings.getOrDefault("sd_card_free", "-1").startsWith("-")) return name + ": -1";
                sdRecording = true;
                return name + ": 0";
            case "stop_sd_recording":
                if (!sdRecording) return name + ": -1";
                sdRecordings.add("record_" + (sdRecordings.size() + 1) + ".flv");
                sdRecording = false;
                return name + ": 0";
            case "camera_parameter_setting_3":
                // A shower head's state: nl night light, pj light show, rm running mode.
                StringBuilder shower = new StringBuilder(name).append(": ");
                for (String[] code : SHOWER_HEAD_CODES) {
                    String v = settings.get(code[1]);
                    if (v != null) shower.append(code[0]).append('=').append(v).append(',');
                }
                return shower.toString();
            case "get_soc_night_light":
                // The night light's state, intensity and colour, as set_soc_night_light_on and
                // set_soc_night_light (value, mode) left them.
                return name + ": nl=" + settings.getOrDefault("soc_night_light_on", "0")
                        + ",nli=" + settings.getOrDefault("soc_night_light", "0")
                        + ",nlc=" + settings.getOrDefault("soc_night_light_mode", "0");
            case "set_motion_area":
                // Motion detection is on while a zone is given (grid 1x1, zone 00), off without.
                settings.put("motion_detection", params.getOrDefault("zone", "").isEmpty() ? "0" : "1");
                return name + ": 0";
            case "vox_enable":
            case "vox_disable":
                settings.put("vox", name.equals("vox_enable") ? "1" : "0");
                return name + ": 0";
            case "vox_set_threshold":
                if (params.get("value") == null) return name + ": -1";
                settings.put("vox_threshold", params.get("value"));
                return name + ": 0";
            case "setup_wireless_save":
                // The home network to join (the app's setup string), kept until the restart.
                if (params.get("setup") == null) return name + ": -1";
                settings.put("wireless_setup", params.get("setup"));
                return name + ": 0";
            case "restart_system":
                // A camera in pairing mode given a home network joins it and registers on the
                // cloud: from then on it is plugged in (online).
                if (settings.containsKey("wireless_setup") && settings.containsKey("server_auth")) {
                    CAMERAS.put(registrationId, this);
                }
                return name + ": 0";
            default:
                break;
        }
        if (name.startsWith("set_")) {
            String key = name.substring(4);
            // The setting's value is value=, else setup= (the speaker volume), else the text
            // after the name; the other parameters are kept beside it as key_param
            // (set_soc_night_light's mode and dur).
            String value = params.containsKey("value") ? params.get("value")
                    : params.containsKey("setup") ? params.get("setup")
                    : parts.length > 1 && params.isEmpty() ? parts[1] : null;
            if (value == null && params.isEmpty()) return name + ": -1";
            if (value != null) settings.put(key, value);
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().equals("value") && !param.getKey().equals("setup")) {
                    settings.put(key + "_" + param.getKey(), param.getValue());
                }
            }
            return name + ": 0";
        }
        if (name.startsWith("get_") || name.startsWith("value_")) {
            String value = settings.get(name.substring(name.indexOf('_') + 1));
            return name + ": " + (value == null ? "-1" : value);
        }
        return name + ": -1";
    }

    /** Serves GET /?action=command&command=... on a free localhost port; returns the port. */
    public synchronized int startHttp() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            serveOn(http);
        }
        return http.getAddress().getPort();
    }

    /**
     * Serves GET /?action=command&command=... at port 80 of a loopback address of its own,
     * 127.(pid-based).y.z (binding port 80 needs root); returns that address.
     */
    public synchronized String startLocalHttp() throws IOException {
        int first = 1 + (int) (ProcessHandle.current().pid() % 254);
        for (int tries = 0; http == null; tries++) {
            int n = NEXT_ADDRESS.getAndIncrement();
            InetAddress address = InetAddress.getByAddress(new byte[]{127, (byte) first, (byte) (n / 254), (byte) (1 + n % 254)});
            try {
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            } catch (java.net.BindException e) {
                if (tries >= 100) throw e; // taken by another process: try the next address
                continue;
            }
            serveOn(http);
            localIp = address.getHostAddress();
        }
        return localIp;
    }

    /** The local HTTP interface: its commands and its firmware upload. */
    private void serveOn(HttpServer server) {
        server.createContext("/", this::serve);
        server.createContext("/upload_firmware", exchange -> firmware.serve(this, exchange));
        server.start();
    }

    /** The port of the local HTTP interface, or -1 while it is not served. */
    public synchronized int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized void stopHttp() {
        if (http != null) {
            http.stop(0);
            http = null;
            localIp = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String command = null;
        if (query != null && query.contains("action=command")) {
            int at = query.indexOf("command=", query.indexOf("action=command") + 14);
            if (at >= 0) command = query.substring(at + 8).replace("%20", " ");
        }
        byte[] body = (command == null ? "error: -1" : command(command)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(command == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
