// Stand-in for the AppSync SDK's client (the SDK is not served). It sends each generated
// operation as a GraphQL request over HTTP to the AppSync replacement server,
// com.syvalia.stubs.appsync.AppSyncServer, reads the answers through the operation's own
// mappers, keeps query answers in an in-memory cache, and holds subscriptions open as streams.
// The fixed AppSync URLs the app passes in are replaced by the setting SERVER_URL_SETTING (a
// system property that AppSyncServer.start() sets to its own address).
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicAPIKeyAuthProvider;
import com.amazonaws.regions.Regions;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.cache.normalized.GraphQLStoreOperation;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AWSAppSyncClient {
    /** System property: the URL that every AppSync request goes to instead of the one built in. */
    public static final String SERVER_URL_SETTING = "appsync.server.url";

    /** One worker for all clients, so calls reach the server in the order they were made. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "appsync-client");
        t.setDaemon(true);
        return t;
    });

    /** The cache of each server address, shared by all clients of that address. */
    private static final Map<String, Map<String, Operation.Data>> CACHES = new ConcurrentHashMap<>();

    private final String serverUrl;
    private final String apiKey;
    private final AppSyncStore store;

    private AWSAppSyncClient(Builder builder) {
        serverUrl = builder.serverUrl;
        apiKey = builder.apiKey == null ? null : builder.apiKey.getAPIKey();
        store = new AppSyncStore(CACHES.computeIfAbsent(url(), k -> new ConcurrentHashMap<>()), WORKER);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The address requests go to: the setting where it is set, else the URL the app gave. */
    private String url() {
        String setting = System.getProperty(SERVER_URL_SETTING);
        return setting != null && !setting.isEmpty() ? setting : serverUrl;
    }

    public AppSyncStore getStore() {
        return store;
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncQueryCall<T> query(Query<D, T, V> query) {
        return new Call<>(query);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncMutationCall<T> mutate(Mutation<D, T, V> mutation) {
        return new Call<>(mutation);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncSubscriptionCall<T> subscribe(Subscription<D, T, V> subscription) {
        return new SubscriptionCall<>(subscription);
    }

    private HttpURLConnection open(Operation<?, ?, ?> operation) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/json");
        if (apiKey != null) connection.setRequestProperty("x-api-key", apiKey);
        byte[] body = OperationJson.request(operation).toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    /** Sends the operation and reads its answer; HTTP and network failures throw. */
    private <D extends Operation.Data, T> Response<T> send(Operation<D, T, ?> operation) throws ApolloException {
        try {
            HttpURLConnection connection = open(operation);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new ApolloException("HTTP " + status + " " + connection.getResponseMessage());
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return response(operation, JsonParser.parseString(body).getAsJsonObject(), false);
        } catch (IOException | RuntimeException e) {
            // Every failure, an HTTP status included, arrives as a plain ApolloException. Apollo
            // raises subtypes such as ApolloHttpException and ApolloNetworkException instead.
            throw new ApolloException("Failed to execute " + operation.name().name(), e);
        }
    }

    private static <D extends Operation.Data, T> Response<T> response(Operation<D, T, ?> operation, JsonObject answer, boolean fromCache) {
        JsonElement data = answer.get("data");
        List<Error> errors = new ArrayList<>();
        JsonElement list = answer.get("errors");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonElement message = e.getAsJsonObject().get("message");
                errors.add(new Error(message == null ? null : message.getAsString(), Collections.emptyList(), Collections.emptyMap()));
            }
        }
        D read = data == null || !data.isJsonObject() ? null : OperationJson.data(operation, data.getAsJsonObject());
        return Response.<T>builder(operation).data(read == null ? null : operation.wrapData(read)).errors(errors).fromCache(fromCache).build();
    }

    private static <D extends Operation.Data, T> Response<T> cached(Operation<D, T, ?> operation, Operation.Data data) {
        @SuppressWarnings("unchecked") D typed = (D) data;
        return Response.<T>builder(operation).data(typed == null ? null : operation.wrapData(typed)).fromCache(true).build();
    }

    /** A query or mutation. */
    private final class Call<D extends Operation.Data, T> implements AppSyncQueryCall<T>, AppSyncMutationCall<T> {
        private final Operation<D, T, ?> operation;
        private ResponseFetcher fetcher = AppSyncResponseFetchers.CACHE_FIRST;
        private List<Query> refetch = Collections.emptyList();
        private volatile boolean cancelled;

        Call(Operation<D, T, ?> operation) {
            this.operation = operation;
        }

        @Override
        public AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        @Override
        public AppSyncMutationCall<T> refetchQueries(Query... queries) {
            refetch = Arrays.asList(queries);
            return this;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            WORKER.execute(() -> {
                Response<T> response;
                try {
                    response = run();
                } catch (ApolloException e) {
                    if (!cancelled && callback != null) callback.onFailure(e);
                    return;
                }
                if (!cancelled && callback != null) callback.onResponse(response);
            });
        }

        private Response<T> run() throws ApolloException {
            boolean isQuery = operation instanceof Query;
            // A cache hit ends the call, so the callback runs once. No fetcher yields a cached
            // answer followed by a network one, as Apollo's CACHE_AND_NETWORK does.
            if (isQuery && fetcher.readsCache()) {
                Operation.Data data = store.read(operation);
                if (data != null || !fetcher.readsNetwork()) return cached(operation, data);
            }
            Response<T> response = send(operation);
            // Whole answers are cached per query rather than normalized into records as in the
            // SDK. A mutation's own result therefore changes no cached query; only its
            // refetchQueries do.
            if (isQuery) {
                store.put(operation, rawData(response));
            } else if (!response.hasErrors()) {
                for (Query query : refetch) {
                    refresh(query);
                }
            }
            return response;
        }
    }

    @SuppressWarnings("unchecked")
    private static Operation.Data rawData(Response<?> response) {
        // Generated operations wrap data as itself (wrapData returns its argument).
        return (Operation.Data) response.data();
    }

    private void refresh(Query<?, ?, ?> query) {
        try {
            Response<?> response = send(query);
            if (response.data() != null) store.put(query, rawData(response));
        } catch (ApolloException e) {
            // A failed refetch leaves the cached answer as it was.
        }
    }

    /**
     * A subscription: an HTTP/1.0 request whose answer stays open, one JSON answer a line. A raw
     * socket carries it, so that cancel can close it while a line is awaited.
     */
    private final class SubscriptionCall<D extends Operation.Data, T> implements AppSyncSubscriptionCall<T> {
        private final Subscription<D, T, ?> subscription;
        private volatile boolean cancelled;
        private volatile Socket socket;

        SubscriptionCall(Subscription<D, T, ?> subscription) {
            this.subscription = subscription;
        }

        @Override
        public void execute(Callback<T> callback) {
            // Opened on the worker, so calls made after execute reach the server once the
            // subscription is in place (the server's first line says so).
            WORKER.execute(() -> {
                BufferedReader reader;
                try {
                    URL url = new URL(url());
                    socket = new Socket(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
                    if (cancelled) socket.close();
                    byte[] body = OperationJson.request(subscription).toString().getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    out.write(("POST " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getHost()
                            + (apiKey == null ? "" : "\r\nx-api-key: " + apiKey)
                            + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                    out.flush();
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String status = reader.readLine();
                    if (status == null || !status.matches("HTTP/\\S+ 200.*")) throw new IOException("subscription refused: " + status);
                    String line;
                    do {
                        line = reader.readLine();
                    } while (line != null && !line.isEmpty());
                    if (reader.readLine() == null) throw new IOException("subscription refused");
                } catch (IOException | RuntimeException e) {
                    if (!cancelled) callback.onFailure(new ApolloException("Failed to subscribe " + subscription.name().name(), e));
                    return;
                }
                Thread listener = new Thread(() -> listen(reader, callback), "appsync-subscription");
                listener.setDaemon(true);
                listener.start();
            });
        }

        private void listen(BufferedReader reader, Callback<T> callback) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) continue;
                    Response<T> response = response(subscription, JsonParser.parseString(line).getAsJsonObject(), false);
                    if (cancelled) return;
                    callback.onResponse(response);
                }
                if (!cancelled) callback.onCompleted();
            } catch (IOException | RuntimeException e) {
                if (!cancelled) callback.onFailure(new ApolloException("Subscription " + subscription.name().name() + " broke", e));
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            Socket s = socket;
            try {
                if (s != null) s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    public static class Builder {
        private String serverUrl;
        private BasicAPIKeyAuthProvider apiKey;

        /**
         * The context, credentials provider and region are all ignored, so no request is signed
         * with IAM credentials, which the SDK does when it is given a credentials provider.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder apiKey(BasicAPIKeyAuthProvider apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            return this;
        }

        public Builder region(Regions region) {
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public AWSAppSyncClient build() {
            return new AWSAppSyncClient(this);
        }
    }
}
