package com.jalbebex.ui;

/**
 * An image event as the event screens pass it on; its code comes from Event.
 */
public class EventImage extends Event {
}
