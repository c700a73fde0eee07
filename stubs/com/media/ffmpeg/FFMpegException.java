package com.media.ffmpeg;

/**
 * Stand-in for the ffmpeg native library's exception (the library is not served by any
 * registry): thrown when the converter cannot start.
 */
public class FFMpegException extends Exception {
    public FFMpegException(String message) {
        super(message);
    }
}
