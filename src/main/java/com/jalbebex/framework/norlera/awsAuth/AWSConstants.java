/*
 * Holds the AppSync GraphQL endpoints for each tracker, in a production and a staging form, plus
 * the region used for IAM-signed clients. Each getter picks between its pair by checking the app's
 * configured API server URL. That URL is read afresh on every call, so a change of server in
 * Config takes effect on the next lookup.
 */
package com.jalbebex.framework.norlera.awsAuth;

import com.amazonaws.regions.Regions;
import com.jalbebex.framework.service.cloudclient.Config;

public class AWSConstants {
    public static final String APPSYNC_FEEDING_API_URL_PROD = "https://feeding-prod.appsync.example/graphql";
    public static final String APPSYNC_FEEDING_API_URL_STAGING = "https://feeding-staging.appsync.example/graphql";
    public static final String APPSYNC_GROWTH_API_URL_PROD = "https://growth-prod.appsync.example/graphql";
    public static final String APPSYNC_GROWTH_API_URL_STAGING = "https://growth-staging.appsync.example/graphql";
    public static final String APPSYNC_NAPPY_API_URL_PROD = "https://nappy-prod.appsync.example/graphql";
    public static final String APPSYNC_NAPPY_API_URL_STAGING = "https://nappy-staging.appsync.example/graphql";
    public static final String APPSYNC_SLEEP_API_URL_PROD = "https://sleep-prod.appsync.example/graphql";
    public static final String APPSYNC_SLEEP_API_URL_STAGING = "https://sleep-staging.appsync.example/graphql";
    public static final String APPSYNC_PUMPING_API_URL_PROD = "https://pumping-prod.appsync.example/graphql";
    public static final String APPSYNC_PUMPING_API_URL_STAGING = "https://pumping-staging.appsync.example/graphql";


    public static String getGrowthUrl() {
        String baseUrl = Config.getApiServerUrl();
        // This is a case-sensitive substring test: a base URL containing "staging" gets the
        // staging endpoint, while one with "Staging" or any other text gets production; a null
        // base URL throws NullPointerException here.
        if (baseUrl.contains("staging")) {
            return APPSYNC_GROWTH_API_URL_STAGING;
        } else {
            return APPSYNC_GROWTH_API_URL_PROD;
        }
    }
    /**
     * Uses the same check as getGrowthUrl, so for a given base URL growth and feeding resolve to
     * the same environment.
     */
    public static String getFeedingUrl() {
        String baseUrl = Config.getApiServerUrl();
        if (baseUrl.contains("staging")) {
            return APPSYNC_FEEDING_API_URL_STAGING;
        } else {
            return APPSYNC_FEEDING_API_URL_PROD;
        }
    }
    public static String getNappyUrl() {
        String baseUrl = Config.getApiServerUrl();
        if (baseUrl.contains("staging")) {
            return APPSYNC_NAPPY_API_URL_STAGING;
        } else {
            return APPSYNC_NAPPY_API_URL_PROD;
        }
    }
    public static String getSleepUrl() {
        String baseUrl = Config.getApiServerUrl();
        if (baseUrl.contains("staging")) {
            return APPSYNC_SLEEP_API_URL_STAGING;
        } else {
            return APPSYNC_SLEEP_API_URL_PROD;
        }
    }
    public static String getPumpingUrl() {
        String baseUrl = Config.getApiServerUrl();
        if (baseUrl.contains("staging")) {
            return APPSYNC_PUMPING_API_URL_STAGING;
        } else {
            return APPSYNC_PUMPING_API_URL_PROD;
        }
    }


    /**
     * AWSClientFactory uses this region for IAM clients, whereas the API-key client takes its
     * region from the caller.
     */
    public static final Regions APPSYNC_REGION = Regions.US_EAST_1;
}
