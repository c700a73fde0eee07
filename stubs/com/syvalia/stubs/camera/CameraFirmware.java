package com.syvalia.stubs.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for a camera's firmware upgrade (the device's own work, not rebuilt). Over the camera's
 * local HTTP interface it takes the firmware's signature ({@code POST /upload_firmware?file=signature})
 * and then the package ({@code POST /upload_firmware?file=binary&version=V}). The signature must be
 * the package's SHA-512 in hex: a package it does not match is refused ({@code upload_firmware: -1})
 * and the firmware stays. A taken package is written for {@link #burnMillis} ms, while
 * {@code get_upgrade_progress} answers the percentage (-1 while none was taken); then the camera
 * restarts and reports version V.
 */
public class CameraFirmware {

    /** How long writing a taken package takes, in milliseconds. */
    public volatile long burnMillis = 1500;

    private byte[] signature;
    private String newVersion;
    private long startedAt = -1;
    private int progress = -1;

    /** The upload of a file, answered in the camera's reply form. */
    void serve(Camera camera, HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String file = null;
        String version = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("file=")) file = pair.substring(5);
            if (pair.startsWith("version=")) version = pair.substring(8);
        }
        byte[] reply = ("upload_firmware: " + take(file, version, exchange.getRequestBody().readAllBytes()))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        exchange.close();
    }

    private synchronized int take(String file, String version, byte[] data) {
        if ("signature".equals(file)) {
            signature = data;
            return 0;
        }
        if (!"binary".equals(file) || version == null || signature == null
                || !sha512(data).equalsIgnoreCase(new String(signature, StandardCharsets.UTF_8).trim())) {
            return -1;
        }
        newVersion = version;
        startedAt = System.currentTimeMillis();
        progress = 0;
        return 0;
    }

    /**
     * Answers get_upgrade_progress, else null. With every command the writing goes on: once it
     * is done, the camera has restarted with the new firmware.
     */
    synchronized String command(Camera camera, String name) {
        if (startedAt >= 0) {
            progress = (int) Math.min(100, (System.currentTimeMillis() - startedAt) * 100 / burnMillis);
            if (progress == 100) {
                camera.firmwareVersion = newVersion;
                startedAt = -1;
            }
        }
        return name.equals("get_upgrade_progress") ? name + ": " + progress : null;
    }

    private static String sha512(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
