// Stand-in for the AppSync SDK's GraphQL client runtime: an operation on the client's cache.
package com.apollographql.apollo.cache.normalized;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class GraphQLStoreOperation<T> {
    private final Callable<T> work;
    private final Executor executor;

    public GraphQLStoreOperation(Callable<T> work, Executor executor) {
        this.work = work;
        this.executor = executor;
    }

    /** Runs the operation on the client's worker thread and reports to the callback there. */
    public void enqueue(final Callback<T> callback) {
        executor.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                if (callback != null) callback.onFailure(e);
                return;
            }
            if (callback != null) callback.onSuccess(result);
        });
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable t);
    }
}
