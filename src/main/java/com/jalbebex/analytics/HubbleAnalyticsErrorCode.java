package com.jalbebex.analytics;

/**
 * Error codes sent with the streaming events.
 */
public class HubbleAnalyticsErrorCode {

    /** Code sent when the stream ended without an error. */
    public static final int NO_ERROR = 0;

    /**
     * The analytics code for a streaming error: the player's own code, with negative codes (which
     * mean "no error reported") sent as NO_ERROR.
     */
    public static int getStreamingErrorCode(int streamingError) {
        return streamingError < 0 ? NO_ERROR : streamingError;
    }
}
