package base.hubble;

import com.google.gson.annotations.SerializedName;

/**
 * A camera command sent through the server or P2P: the command name with its value and setup
 * parameters when given, e.g. "set_brightness&value=3".
 */
public class ServerDeviceCommand {

    @SerializedName("command")
    private String command;

    public ServerDeviceCommand(String command, String value, String setup) {
        StringBuilder builder = new StringBuilder(command);
        if (value != null) {
            builder.append("&value=").append(value);
        }
        if (setup != null) {
            builder.append("&setup=").append(setup);
        }
        this.command = builder.toString();
    }

    public String getCommand() {
        return command;
    }
}
