package com.jalbebex.devcomm.models.device;

/** Asks a device actor for a command's reply. */
public class SendCommandForResult {
    public final String commandName;
    public final String value;
    public final String setup;

    public SendCommandForResult(String commandName, String value, String setup) {
        this.commandName = commandName;
        this.value = value;
        this.setup = setup;
    }
}
