package com.jalbebex.devcomm.models.device;

/** Asks a device actor to send a command; the reply is not awaited. */
public class SendCommandForResultAsync {
    public final String commandName;
    public final String value;
    public final String setup;

    public SendCommandForResultAsync(String commandName, String value, String setup) {
        this.commandName = commandName;
        this.value = value;
        this.setup = setup;
    }
}
