package com.util;

/**
 * Wakes a camera that sleeps in standby before a clip is fetched from it (the gallery keeps one
 * while it waits).
 */
public class DeviceWakeup {
}
