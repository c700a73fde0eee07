// Stand-in for the AppSync SDK: a subscription (see AWSAppSyncClient).
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import javax.annotation.Nonnull;

public interface AppSyncSubscriptionCall<T> {
    /** Opens the subscription; each event the server sends comes to onResponse on a worker thread. */
    void execute(@Nonnull Callback<T> callback);

    /** Closes the subscription; no callback follows. */
    void cancel();

    interface Callback<T> {
        void onResponse(@Nonnull Response<T> response);

        void onFailure(@Nonnull ApolloException e);

        /** The server ended the subscription. */
        void onCompleted();
    }
}
