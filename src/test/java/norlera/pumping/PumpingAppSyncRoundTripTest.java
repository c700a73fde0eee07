/*
 * Starts a local AppSync server and builds the app's AppSync client for the pumping URL. It then
 * adds pumping entries through the generated mutation, waits for the subscription push, and lists
 * one user's entries over an epoch range. await turns each asynchronous GraphQL call into a
 * blocking one, so every step finishes before the next begins.
 */
package norlera.pumping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.jalbebex.framework.norlera.awsAuth.AWSClientFactory;
import com.jalbebex.framework.norlera.awsAuth.AWSConstants;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.appsync.AppSyncServer;

import norlera.pumping.fragment.PumpingData;
import norlera.pumping.type.CreateNorleRaPumpingInput;
import norlera.pumping.type.ListNorleRaPumpingsInputWithDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A pumping entry sent through the generated operations by the app's AppSync client (AWSClientFactory,
 * with the fixed pumping URL that the setting points at the AppSync replacement), stored, listed
 * and pushed to subscribers.
 */
public class PumpingAppSyncRoundTripTest {
    private AppSyncServer server;
    private AWSAppSyncClient client;

    @Before
    public void setUp() throws Exception {
        server = AppSyncServer.start();
        Config.setApiServerUrl("http://127.0.0.1:1/");
        // The client is built only after the server has started, so its first calls find the
        // server listening.
        client = new AWSClientFactory().getAwsAppSyncClientInstance(null, AWSConstants.getPumpingUrl(), AWSConstants.APPSYNC_REGION, "api-key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Completes a future from the callback and waits up to ten seconds. A failure makes get throw
     * an ExecutionException wrapping the ApolloException, and a slow reply throws
     * TimeoutException.
     */
    private static <T> Response<T> await(GraphQLCall<T> call) throws Exception {
        CompletableFuture<Response<T>> result = new CompletableFuture<>();
        call.enqueue(new GraphQLCall.Callback<T>() {
            @Override public void onResponse(Response<T> response) { result.complete(response); }
            @Override public void onFailure(ApolloException e) { result.completeExceptionally(e); }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Only the user, the epoch and the left quantity vary. Right quantity 1.5, time 600 and the
     * notes night are the same for every entry, and the push assert checks the notes.
     */
    private Response<AddPumpingMutation.Data> add(String user, int epoch, double left) throws Exception {
        return await(client.mutate(AddPumpingMutation.builder().input(CreateNorleRaPumpingInput.builder()
                .userId(user).epochValue(epoch).leftQuantity(left).rightQuantity(1.5).totalTime(600).notes("night").build()).build()));
    }

    /**
     * scanIndexForward is false, and the list below expects epoch 200 before 100, that is, newest
     * first.
     */
    private Response<GetPumpingForUserByDateQuery.Data> list(String user, int from, int to, ResponseFetcher fetcher) throws Exception {
        return await(client.query(GetPumpingForUserByDateQuery.builder().input(ListNorleRaPumpingsInputWithDate.builder()
                .userId(user).fromEpochValue(from).toEpochValue(to).scanIndexForward(false).build()).build()).responseFetcher(fetcher));
    }

    @Test
    public void addedEntryIsListedAndPushedToTheUsersSubscription() throws Exception {
        CompletableFuture<PumpingData> pushed = new CompletableFuture<>();
        // Subscribes for u1 before any mutation, so the first push it gets is u1's first entry.
        AppSyncSubscriptionCall<OnCreatePumpingSubscription.Data> watcher = client.subscribe(OnCreatePumpingSubscription.builder().userId("u1").build());
        watcher.execute(new AppSyncSubscriptionCall.Callback<OnCreatePumpingSubscription.Data>() {
            @Override public void onResponse(Response<OnCreatePumpingSubscription.Data> r) {
                pushed.complete(r.data().onCreateNorleRaPumping().fragments().pumpingData());
            }
            @Override public void onFailure(ApolloException e) { pushed.completeExceptionally(e); }
            @Override public void onCompleted() { }
        });

        // u2's entry is added first, so a subscription that also received other users' entries
        // would see epoch 150 instead of 100.
        add("u2", 150, 9);
        assertFalse(add("u1", 100, 2.25).hasErrors());
        add("u1", 200, 3);
        // Epoch 900 lies outside the 100 to 500 range listed below, which leaves two of u1's three
        // entries: 200 and 100.
        add("u1", 900, 4);

        PumpingData first = pushed.get(10, TimeUnit.SECONDS);
        assertEquals(100, first.epochValue());
        assertEquals(2.25, first.leftQuantity(), 0);
        assertEquals("night", first.notes());
        // The subscription is cancelled once its first push has been checked, before the list
        // query runs.
        watcher.cancel();

        // NETWORK_ONLY makes the list come from the server rather than from the client's cache.
        Response<GetPumpingForUserByDateQuery.Data> page = list("u1", 100, 500, AppSyncResponseFetchers.NETWORK_ONLY);
        assertEquals(2, page.data().listNorleRaPumpingsWithDate().items().size());
        assertEquals(200, page.data().listNorleRaPumpingsWithDate().items().get(0).fragments().pumpingData().epochValue());
        assertEquals(100, page.data().listNorleRaPumpingsWithDate().items().get(1).fragments().pumpingData().epochValue());
    }
}
