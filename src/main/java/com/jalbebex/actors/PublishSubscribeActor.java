package com.jalbebex.actors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An actor that others subscribe to; what it publishes is sent to every subscriber. */
public abstract class PublishSubscribeActor extends Actor {
    private final List<Actor> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Actor subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    protected void publish(Object message) {
        for (Actor subscriber : subscribers) subscriber.send(message);
    }
}
