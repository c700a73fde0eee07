// Stand-in for the AWS AppSync GraphQL APIs of the trackers (feeding, growth, nappy, pumping,
// sleep): one in-memory GraphQL server on a free localhost port, run by graphql-java. It keeps
// each tracker's entries per baby (or per user, for pumping) and answers the queries, mutations
// and subscriptions that the generated operations under norlera/ send:
//   get<Type>(owner, key), list<Types>(owner, scanIndexForward, limit, nextToken),
//   list<Types>WithDate(input: {owner, from, to, scanIndexForward}, limit, nextToken),
//   create<Type>/update<Type>/delete<Type>(input), onCreate/onUpdate/onDelete<Type>(owner),
// with <Type> one of NorleRaFeeding, NorleRaGrowth, NorleRaNappy, NorleRaPumping, NorleRaSleepData
// (see TRACKERS for their fields). Queries and mutations are a POST of {query, variables}
// answered with {data, errors}; a subscription's POST is answered with a stream, one JSON line
// for each event after a first, empty line that says the subscription is in place.
// start() points the AppSync client (AWSAppSyncClient.SERVER_URL_SETTING) at this server.
package com.syvalia.stubs.appsync;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphqlErrorException;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

public class AppSyncServer {

    /** One tracker's API: its type, list names, owner and key fields, and its other fields. */
    static final class Tracker {
        final String type, list, listInput, owner, key, from, to, fields;

        Tracker(String type, String list, String listInput, String owner, String key, String from, String to, String fields) {
            this.type = type;
            this.list = list;
            this.listInput = listInput;
            this.owner = owner;
            this.key = key;
            this.from = from;
            this.to = to;
            this.fields = fields;
        }
    }

    static final Tracker[] TRACKERS = {
            new Tracker("NorleRaFeeding", "listNorleRaFeedings", "ListNorleRaFeedingsInputWithDate", "profileId", "epochValue",
                    "fromEpochValue", "toEpochValue",
                    "notes: String quantity: String response: String type: String subType: String totalTime: Int totalTimeLeft: Int totalTimeRight: Int"),
            new Tracker("NorleRaGrowth", "listNorleRaGrowths", "ListNorleRaGrowthInputWithDate", "profileId", "epochValue",
                    "fromEpochValue", "toEpochValue", "height: Float weight: Float headSize: Float notes: String"),
            new Tracker("NorleRaNappy", "listNorleRaNappies", "ListNorleRaNappiesInputWithDate", "profileId", "epochValue",
                    "fromEpochValue", "toEpochValue", "type: String texture: String colour: String notes: String"),
            new Tracker("NorleRaPumping", "listNorleRaPumpings", "ListNorleRaPumpingsInputWithDate", "userId", "epochValue",
                    "fromEpochValue", "toEpochValue", "notes: String leftQuantity: Float rightQuantity: Float totalTime: Int"),
            new Tracker("NorleRaSleepData", "listNorleRaSleepData", "ListNorleRaSleepDataInputWithDate", "profileId", "sleepDate",
                    "fromSleepDate", "toSleepDate", "sleepMetaData: String avgBreathRate: String avgHeartRate: String sleepData: String"),
    };

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final GraphQL graphQL;
    /** The entries: type, then owner, then key. */
    private final Map<String, Map<String, TreeMap<Integer, Map<String, Object>>>> tables = new HashMap<>();
    /** The open subscriptions: each gets every change as (subscription field, entry). */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<CountDownLatch> streams = new CopyOnWriteArrayList<>();

    private interface Listener {
        void changed(String field, Map<String, Object> entry);
    }

    private AppSyncServer(HttpServer http) {
        this.http = http;
        StringBuilder sdl = new StringBuilder();
        StringBuilder query = new StringBuilder("type Query {\n");
        StringBuilder mutation = new StringBuilder("type Mutation {\n");
        StringBuilder subscription = new StringBuilder("type Subscription {\n");
        RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring();
        @SuppressWarnings("rawtypes") Map<String, DataFetcher> queries = new HashMap<>(), mutations = new HashMap<>(), subscriptions = new HashMap<>();
        for (Tracker t : TRACKERS) {
            String ids = t.owner + ": String " + t.key + ": Int ";
            sdl.append("type ").append(t.type).append(" { ").append(ids).append(t.fields).append(" }\n")
                    .append("type ").append(t.type).append("Connection { items: [").append(t.type).append("] nextToken: String }\n")
                    .append("input Create").append(t.type).append("Input { ").append(ids).append(t.fields).append(" }\n")
                    .append("input Update").append(t.type).append("Input { ").append(ids).append(t.fields).append(" }\n")
                    .append("input Delete").append(t.type).append("Input { ").append(ids).append(" }\n")
                    .append("input ").append(t.listInput).append(" { ").append(t.owner).append(": String ").append(t.from)
                    .append(": Int ").append(t.to).append(": Int scanIndexForward: Boolean }\n");
            String page = "limit: Int, nextToken: String): " + t.type + "Connection\n";
            query.append("get").append(t.type).append("(").append(t.owner).append(": String, ").append(t.key).append(": Int): ").append(t.type).append("\n")
                    .append(t.list).append("(").append(t.owner).append(": String, scanIndexForward: Boolean, ").append(page)
                    .append(t.list).append("WithDate(input: ").append(t.listInput).append(", ").append(page);
            for (String op : new String[]{"create", "update", "delete"}) {
                String upper = Character.toUpperCase(op.charAt(0)) + op.substring(1);
                mutation.append(op).append(t.type).append("(input: ").append(upper).append(t.type).append("Input): ").append(t.type).append("\n");
                subscription.append("on").append(upper).append(t.type).append("(").append(t.owner).append(": String): ").append(t.type).append("\n");
                mutations.put(op + t.type, env -> change(t, op, env.getArgument("input")));
                subscriptions.put("on" + upper + t.type, env -> events("on" + upper + t.type, t, env.getArgument(t.owner)));
            }
            queries.put("get" + t.type, env -> get(t, env.getArgument(t.owner), env.getArgument(t.key)));
            queries.put(t.list, env -> list(t, env.getArgument(t.owner), null, null, env.getArgument("scanIndexForward"), env));
            queries.put(t.list + "WithDate", env -> {
                Map<String, Object> in = env.getArgument("input");
                if (in == null) in = Collections.emptyMap();
                return list(t, (String) in.get(t.owner), (Integer) in.get(t.from), (Integer) in.get(t.to), (Boolean) in.get("scanIndexForward"), env);
            });
        }
        sdl.append(query).append("}\n").append(mutation).append("}\n").append(subscription).append("}\n");
        wiring.type("Query", b -> b.dataFetchers(queries))
                .type("Mutation", b -> b.dataFetchers(mutations))
                .type("Subscription", b -> b.dataFetchers(subscriptions));
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(sdl.toString()), wiring.build())).build();
    }

    /** Starts a server on a free localhost port and points the AppSync client at it. */
    public static AppSyncServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AppSyncServer server = new AppSyncServer(http);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appsync-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty(AWSAppSyncClient.SERVER_URL_SETTING, server.url());
        return server;
    }

    public String url() {
        // This is plain HTTP on the loopback address, where AppSync's endpoints are HTTPS; no
        // authorization header is asked for or checked here, though AppSync requires one on every
        // request.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/graphql";
    }

    public void stop() {
        for (CountDownLatch stream : streams) stream.countDown();
        http.stop(0);
        if (url().equals(System.getProperty(AWSAppSyncClient.SERVER_URL_SETTING))) {
            System.clearProperty(AWSAppSyncClient.SERVER_URL_SETTING);
        }
    }

    private synchronized TreeMap<Integer, Map<String, Object>> table(Tracker t, String owner) {
        return tables.computeIfAbsent(t.type, k -> new HashMap<>()).computeIfAbsent(String.valueOf(owner), k -> new TreeMap<>());
    }

    private synchronized Map<String, Object> get(Tracker t, String owner, Integer key) {
        return table(t, owner).get(key);
    }

    /** A page of the owner's entries between from and to (both included), by key. */
    private synchronized Map<String, Object> list(Tracker t, String owner, Integer from, Integer to, Boolean forward,
                                                  DataFetchingEnvironment env) {
        List<Map<String, Object>> all = new ArrayList<>(table(t, owner).subMap(
                from == null ? Integer.MIN_VALUE : from, true, to == null ? Integer.MAX_VALUE : to, true).values());
        if (Boolean.FALSE.equals(forward)) Collections.reverse(all);
        String token = env.getArgument("nextToken");
        Integer limit = env.getArgument("limit");
        // The nextToken is just the index of the next entry as a decimal string, where AppSync
        // hands out an opaque token: with five entries and limit 2, the first page ends at 2 and
        // answers "2", and the last page answers null. An entry added or removed between pages
        // shifts what that index points to.
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        int end = limit == null || limit <= 0 ? all.size() : Math.min(all.size(), start + limit);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", new ArrayList<>(all.subList(Math.min(start, all.size()), end)));
        page.put("nextToken", end < all.size() ? String.valueOf(end) : null);
        return page;
    }

    /** Creates, updates or deletes an entry, tells the subscriptions and answers the entry. */
    private Map<String, Object> change(Tracker t, String op, Map<String, Object> input) {
        if (input == null || input.get(t.owner) == null || input.get(t.key) == null) {
            throw GraphqlErrorException.newErrorException().message(t.owner + " and " + t.key + " are required").build();
        }
        Integer key = (Integer) input.get(t.key);
        Map<String, Object> entry;
        synchronized (this) {
            TreeMap<Integer, Map<String, Object>> table = table(t, (String) input.get(t.owner));
            Map<String, Object> old = table.get(key);
            if (op.equals("create")) {
                if (old != null) throw GraphqlErrorException.newErrorException().message("The conditional request failed: " + t.key + " " + key + " exists").build();
                entry = new LinkedHashMap<>(input);
                table.put(key, entry);
            } else if (old == null && op.equals("delete")) {
                return null; // as the store's unconditional delete: nothing to delete, no error
            } else if (old == null) {
                throw GraphqlErrorException.newErrorException().message("The conditional request failed: no " + t.key + " " + key).build();
            } else if (op.equals("update")) {
                entry = new LinkedHashMap<>(old);
                for (Map.Entry<String, Object> e : input.entrySet()) {
                    if (e.getValue() != null) entry.put(e.getKey(), e.getValue());
                }
                table.put(key, entry);
            } else {
                entry = table.remove(key);
            }
        }
        String field = "on" + Character.toUpperCase(op.charAt(0)) + op.substring(1) + t.type;
        for (Listener l : listeners) l.changed(field, entry);
        return entry;
    }

    /** The events of one subscription field, for one owner (or every owner where none is given). */
    private Publisher<Map<String, Object>> events(String field, Tracker t, String owner) {
        return subscriber -> {
            Listener listener = (changed, entry) -> {
                if (changed.equals(field) && (owner == null || owner.equals(entry.get(t.owner)))) subscriber.onNext(entry);
            };
            subscriber.onSubscribe(new Subscription() {
                @Override public void request(long n) { }
                @Override public void cancel() { listeners.remove(listener); }
            });
            listeners.add(listener);
        };
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> request;
        try (InputStream in = exchange.getRequestBody()) {
            request = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !(request.get("query") instanceof String)) {
            send(exchange, 400, "{\"errors\":[{\"message\":\"a GraphQL request has a query\"}]}");
            return;
        }
        @SuppressWarnings("unchecked") Map<String, Object> variables = (Map<String, Object>) request.get("variables");
        ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput()
                .query((String) request.get("query"))
                .operationName((String) request.get("operationName"))
                .variables(variables == null ? Collections.emptyMap() : variables)
                .build());
        if (result.getErrors().isEmpty() && result.getData() instanceof Publisher) {
            stream(exchange, result.getData());
        } else {
            send(exchange, 200, GSON.toJson(result.toSpecification()));
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Holds a subscription's answer open, a line for each event, until either side closes it. */
    private void stream(HttpExchange exchange, Publisher<ExecutionResult> events) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A length of 0 makes the answer chunked, so it can stay open for as long as the
        // subscription lasts. AppSync itself delivers subscription events over a WebSocket, so
        // only a client that reads this one-line-per-event answer receives them.
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        CountDownLatch closed = new CountDownLatch(1);
        streams.add(closed);
        Subscription[] upstream = new Subscription[1];
        Consumer<String> write = line -> {
            synchronized (out) {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    closed.countDown();
                }
            }
        };
        events.subscribe(new Subscriber<ExecutionResult>() {
            @Override public void onSubscribe(Subscription s) {
                upstream[0] = s;
                s.request(Long.MAX_VALUE);
            }
            @Override public void onNext(ExecutionResult r) { write.accept(GSON.toJson(r.toSpecification())); }
            @Override public void onError(Throwable t) { closed.countDown(); }
            @Override public void onComplete() { closed.countDown(); }
        });
        write.accept("");
        try {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (upstream[0] != null) upstream[0].cancel();
            streams.remove(closed);
            exchange.close();
        }
    }
}
