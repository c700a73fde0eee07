package com.jalbebex.registration.interfaces;

/**
 * The media screen that the lullaby, audio book and recording lists ask to reload their lists
 * and the camera's current playback.
 */
public interface IMediaStatusUpdater {
    void getCurrentPlayingMedia(String registrationId);

    void getPreloadedList(String registrationId);

    void getDownloadedList(String registrationId);

    void getRecordedList();
}
