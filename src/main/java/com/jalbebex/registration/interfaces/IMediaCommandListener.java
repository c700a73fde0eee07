package com.jalbebex.registration.interfaces;

/**
 * What a media list row asks its screen to do with the item at a position.
 */
public interface IMediaCommandListener {
    void playPauseMedia(int position, boolean isPlay);

    void downloadMedia(int position);

    void deleteMedia(int position);

    void uploadMedia(int position);

    void renameMedia(int position);
}
