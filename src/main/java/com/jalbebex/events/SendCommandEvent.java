package com.jalbebex.events;

/**
 * Posted on the EventBus when a camera command of the settings screen has finished: which
 * setting (its code) and whether the camera took it.
 */
public class SendCommandEvent {
    public final int command;
    public final boolean success;

    public SendCommandEvent(int command, boolean success) {
        this.command = command;
        this.success = success;
    }
}
