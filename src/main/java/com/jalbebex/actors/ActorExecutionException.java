package com.jalbebex.actors;

/** A message that an actor failed to handle; the cause is what receive() threw. */
public class ActorExecutionException extends Exception {
    public final Object failedMessage;

    public ActorExecutionException(Object failedMessage, Throwable cause) {
        super(cause);
        this.failedMessage = failedMessage;
    }
}
