/*
 * Callbacks for playing a summary video and saving images or videos to the media store.
 */
package com.jalbebex.ui.eventsummary;

import java.io.File;

public interface IEventSummaryActionCallBack {

    void onSummaryVideoPlay(EventSummary summary);

    void saveImageInMediaStore(File outputFile, String description);

    void saveVideoInMediaStore(File outputFile);
}
