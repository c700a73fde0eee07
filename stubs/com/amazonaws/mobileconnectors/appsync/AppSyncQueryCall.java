// Stand-in for the AppSync SDK: a query call (see AWSAppSyncClient).
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.fetcher.ResponseFetcher;

public interface AppSyncQueryCall<T> extends GraphQLCall<T> {
    /** Where the answer comes from; CACHE_FIRST unless set. */
    AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher);
}
