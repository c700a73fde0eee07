/*
 * Wraps one untyped recording-mode value, reachable both as a public field and through getValue;
 * the no-argument constructor leaves it null.
 */
package com.jalbebex.devcomm.models;

public class StartRecordingMessage {
    public Object value;
    public StartRecordingMessage() {
    }

    public StartRecordingMessage(Object recordingMode) {
        this.value = recordingMode;
    }

    public Object getValue() {
        return value;
    }
}
