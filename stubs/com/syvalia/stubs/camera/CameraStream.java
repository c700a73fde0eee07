package com.syvalia.stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The picture the camera stand-in streams: one JPEG frame, a plain field in a colour taken from
 * the camera's registration id, with a lighter band that shows its night-vision setting.
 */
public final class CameraStream {

    private CameraStream() {
    }

    public static byte[] jpegFrame(Camera camera) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (camera.registrationId.hashCode() & 0x3F3F3F)));
        g.fillRect(0, 0, 160, 120);
        g.setColor("1".equals(camera.settings.get("night_vision")) ? Color.GREEN : Color.LIGHT_GRAY);
        g.fillRect(0, 100, 160, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpeg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
