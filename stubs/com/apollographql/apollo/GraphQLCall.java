// Stand-in for the AppSync SDK's GraphQL client runtime: one query or mutation, sent by
// com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient.
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import javax.annotation.Nonnull;

public interface GraphQLCall<T> {
    /**
     * Sends the call on the client's worker thread; the callback runs there too. A call that was
     * cancelled before its answer came gets no callback.
     */
    void enqueue(Callback<T> callback);

    void cancel();

    abstract class Callback<T> {
        /** The answer: data (null for a cache miss or an error) and the GraphQL errors. */
        public abstract void onResponse(@Nonnull Response<T> response);

        /** The server could not be reached, answered with an HTTP error, or was not understood. */
        public abstract void onFailure(@Nonnull ApolloException e);
    }
}
