// Stand-in for the AppSync SDK's response fetchers: where a query is answered from.
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public enum AppSyncResponseFetchers implements ResponseFetcher {
    /** The cache only: a miss answers with no data. */
    CACHE_ONLY(true, false),
    /** The server only; its answer is written to the cache. */
    NETWORK_ONLY(false, true),
    /** The cache, and the server on a miss. */
    CACHE_FIRST(true, true);

    private final boolean cache;
    private final boolean network;

    AppSyncResponseFetchers(boolean cache, boolean network) {
        this.cache = cache;
        this.network = network;
    }

    @Override
    public boolean readsCache() {
        return cache;
    }

    @Override
    public boolean readsNetwork() {
        return network;
    }
}
