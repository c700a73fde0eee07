package com.jalbebex.analytics;

/**
 * Error codes sent with streaming and session events.
 */
public class HubbleAnalyticsErrorCode {
	/** The streaming error codes are sent as they are. */
	public static int getStreamingErrorCode(int streamingError) {
		return streamingError;
	}
}
