/*
 * Mutable pair of a pan-tilt Direction and a duration; the no-argument constructor leaves
 * direction null and duration 0.
 */
package com.ralmeria.model;

public class SendPanTilt {
    public Direction direction;
    public long duration;

    public SendPanTilt(Direction direction, long duration) {
        this.direction = direction;
        this.duration = duration;
    }

    public SendPanTilt() {
    }

    public Direction getDirection() {

        return direction;
    }

    public long getDuration() {

        return duration;
    }
}
