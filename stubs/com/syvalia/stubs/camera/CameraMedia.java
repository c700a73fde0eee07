package com.syvalia.stubs.camera;

import com.google.gson.JsonObject;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media side of the camera stand-in: the files it holds by content type ("00" preloaded
 * lullabies, "02" preloaded audiobooks, "10" downloaded lullabies, "12" downloaded audiobooks,
 * "20" recorded messages), what it plays, and the commands about them. Replies are in the
 * camera's "command: value" form; a value of one or two characters is an error code (-1 failed,
 * -2 no such file or nothing playing, -7 memory full, -9 already there).
 * <ul>
 * <li>get_media_list&mode=M&setup=P : up to {@link #PAGE} files of type M from position P, as
 * "get_media_list: setup=N&value="a.mp3","b.mp3"", N being the next position or 0 at the end;</li>
 * <li>media_play&mode=M&value=F : plays F; media_stop : stops; get_playing_media : what plays,
 * as "file=F,mode=M,status=playing", or -2;</li>
 * <li>del_media_file&mode=M&value=F : deletes F;</li>
 * <li>device_dowload_audio&mode=M&value=F : fetches F from the cloud server that runs: a library
 * file of type 10 or 12, or a recording (20) uploaded for this camera.</li>
 * </ul>
 */
public final class CameraMedia {

    static final int PAGE = 10;
    static final int CAPACITY = 50;

    final Map<String, List<String>> files = new LinkedHashMap<>();
    /** The file playing and its type, or null. */
    public volatile String playing;
    public volatile String playingMode;

    CameraMedia() {
        // Factory content.
        files.put("00", new ArrayList<>(Arrays.asList("twinkle_twinkle.mp3", "brahms_lullaby.mp3")));
        files.put("02", new ArrayList<>(Arrays.asList("three_little_pigs_AB.mp3")));
        files.put("10", new ArrayList<>());
        files.put("12", new ArrayList<>());
        files.put("20", new ArrayList<>());
    }

    /** The files of one type, as the camera holds them. */
    public synchronized List<String> files(String mode) {
        return new ArrayList<>(files.getOrDefault(mode, new ArrayList<>()));
    }

    /** The reply to a media command, or null when the command is not about media. */
    synchronized String command(Camera camera, String name, Map<String, String> params) {
        String mode = params.get("mode");
        String file = params.get("value");
        List<String> list = mode == null ? null : files.get(mode);
        switch (name) {
            case "get_media_list": {
                if (list == null) return name + ": -1";
                int from = parse(params.get("setup"));
                StringBuilder value = new StringBuilder();
                int to = Math.min(list.size(), from + PAGE);
                for (int i = from; i < to; i++) {
                    value.append(value.length() > 0 ? "," : "").append('"').append(list.get(i)).append('"');
                }
                return name + ": setup=" + (to < list.size() ? to : 0) + "&value=" + value;
            }
            case "media_play":
                if (list == null || file == null || !list.contains(file)) return name + ": -2";
                playing = file;
                playingMode = mode;
                return name + ": playing";
            case "media_stop":
                playing = null;
                playingMode = null;
                return name + ": 0";
            case "get_playing_media":
                return playing == null ? name + ": -2" : name + ": file=" + playing + ",mode=" + playingMode + ",status=playing";
            case "del_media_file":
                if (list == null || file == null || !list.remove(file)) return name + ": -2";
                if (file.equals(playing)) {
                    playing = null;
                    playingMode = null;
                }
                return name + ": deleted";
            case "device_dowload_audio":
                if (list == null || file == null) return name + ": -1";
                if (list.contains(file)) return name + ": -9";
                int held = 0;
                for (List<String> l : files.values()) held += l.size();
                if (held >= CAPACITY) return name + ": -7";
                if (!onServer(camera, mode, file)) return name + ": -1";
                list.add(file);
                return name + ": " + file;
            default:
                return null;
        }
    }

    private static boolean onServer(Camera camera, String mode, String file) {
        CloudServer server = CloudServer.running();
        if (server == null) return false;
        if ("20".equals(mode)) {
            return AudioContentEndpoints.uploads(server).containsKey(camera.registrationId + "/" + file);
        }
        for (JsonObject item : AudioContentEndpoints.media(server)) {
            if (item.has("file") && file.equals(item.get("file").getAsString())
                    && item.has("content_type") && mode.equals(item.get("content_type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
