package base.hubble.command;

import com.google.gson.annotations.SerializedName;

/** The motion-video-recording part of a command: the detection grid and zone. */
public class CommandMvrAttributes {

    @SerializedName("grid")
    private String grid;
    @SerializedName("zone")
    private String zone;

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
