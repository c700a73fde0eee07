package com.ralmeria.model;

/**
 * The way a pan-tilt camera is asked to move.
 */
public enum Direction {
    UP, DOWN, LEFT, RIGHT
}
