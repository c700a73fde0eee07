package com.jalbebex.actors;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An actor: it handles its messages one at a time, in the order they were sent, on its own
 * thread. send() gives a future of what receive() answered; a failure of receive() goes to
 * rescue() and fails the future.
 */
public abstract class Actor {
    private static final String TAG = "Actor";

    private final ListeningScheduledExecutorService mailbox = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, getClass().getName());
                thread.setDaemon(true);
                return thread;
            }));

    public abstract Object receive(Object message);

    public ListenableFuture<Object> send(final Object message) {
        return mailbox.submit(() -> handle(message));
    }

    /** Sends the message to this actor after the delay (ms). */
    public ListenableFuture<Object> after(long delayMillis, final Object message) {
        return mailbox.schedule(() -> handle(message), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Told of each failure of receive(); the base only logs it. */
    public void rescue(ActorExecutionException e) {
        Log.e(TAG, "message failed in " + getClass().getName(), e);
    }

    private Object handle(Object message) throws ActorExecutionException {
        try {
            return receive(message);
        } catch (RuntimeException e) {
            ActorExecutionException failure = new ActorExecutionException(message, e);
            rescue(failure);
            throw failure;
        }
    }
}
