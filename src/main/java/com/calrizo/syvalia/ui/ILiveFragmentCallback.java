package com.calrizo.syvalia.ui;

/** The host of a live view, asked to set up its touch handling when the stream starts. */
public interface ILiveFragmentCallback {
    void setupScaleDetector();

    void setupOnTouchEvent();
}
