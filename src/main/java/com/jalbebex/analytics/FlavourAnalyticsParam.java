package com.jalbebex.analytics;

/**
 * Flavour base of HubbleAnalyticsParam; this flavour adds no keys of its own.
 */
public class FlavourAnalyticsParam {
}
