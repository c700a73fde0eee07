// Stand-in for the AppSync SDK's GraphQL client runtime: where a query is answered from (the
// values are in com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers).
package com.apollographql.apollo.fetcher;

public interface ResponseFetcher {
    /** Whether the normalized cache is read first. */
    boolean readsCache();

    /** Whether the server is asked (after a cache miss, where the cache is read first). */
    boolean readsNetwork();
}
