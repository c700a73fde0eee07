// Stand-in for the AppSync SDK's client cache: query answers kept in memory, by operation name
// and variables, shared by all clients of one server address. Like the SDK's normalized cache, it
// hands out and keeps copies, so no caller's objects are shared with the cache.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.cache.normalized.GraphQLStoreOperation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class AppSyncStore {
    private final Map<String, Operation.Data> cache;
    private final Executor worker;

    AppSyncStore(Map<String, Operation.Data> cache, Executor worker) {
        this.cache = cache;
        this.worker = worker;
    }

    /** Writes data as the answer of the operation; the result is the changed key. */
    public <D extends Operation.Data, T, V extends Operation.Variables> GraphQLStoreOperation<Set<String>> write(
            final Operation<D, T, V> operation, final D data) {
        return new GraphQLStoreOperation<>(() -> Collections.singleton(put(operation, data)), worker);
    }

    /** Keeps data as the answer of the operation (no data keeps the answer there was). */
    String put(Operation<?, ?, ?> operation, Operation.Data data) {
        String key = key(operation);
        if (data != null) cache.put(key, OperationJson.copy(operation, data));
        return key;
    }

    Operation.Data read(Operation<?, ?, ?> operation) {
        return OperationJson.copy(operation, cache.get(key(operation)));
    }

    private static String key(Operation<?, ?, ?> operation) {
        try {
            return operation.name().name() + OperationJson.variables(operation);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
