package com.jalbebex.analytics;

/**
 * The flavour's own bundle keys, under HubbleAnalyticsParam. This flavour adds none.
 */
public class FlavourAnalyticsParam {
}
