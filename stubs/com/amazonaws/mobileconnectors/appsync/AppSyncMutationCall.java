// Stand-in for the AppSync SDK: a mutation call (see AWSAppSyncClient).
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Query;

public interface AppSyncMutationCall<T> extends GraphQLCall<T> {
    /** Queries sent to the server once the mutation succeeded, their answers written to the cache. */
    AppSyncMutationCall<T> refetchQueries(Query... queries);
}
