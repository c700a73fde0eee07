/*
 * Tests BabyProfileViewModel against one stub cloud server shared by the whole class, with one
 * account signed in once. Calls answer through LiveData, through Rx streams or not at all. The
 * await helpers idle the main looper and poll until a value shows, so answers posted through the
 * looper get delivered. Checks compare three places: the value handed to the caller, the profiles
 * on the server as read through TrackerEndpoints, and the phone's database as read through
 * getAllProfileIdName. tearDown drops the database after each test, so the local table starts
 * empty while server profiles made by earlier tests remain.
 */
package com.jalbebex.framework.norlera.babyprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.norlera.CloudAccount;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementKeyValue;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.TrackerEndpoints;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/** A baby profile added, edited and deleted: on the cloud server and in the local database. */
@RunWith(RobolectricTestRunner.class)
public class BabyProfileViewModelTest {
    /** One server for the class: the app's server repositories keep the URL they were built with. */
    private static CloudServer server;
    /**
     * Set during the first setUp together with the server and reused by every later test.
     */
    private static String apiKey;
    private BabyProfileViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Later tests only need a fresh view model; the server, the Config URL and the account all
        // stay from the first run.
        if (server != null) {
            viewModel = new BabyProfileViewModel(RuntimeEnvironment.getApplication());
            return;
        }
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        apiKey = CloudAccount.apiKey(server, "mum");
        viewModel = new BabyProfileViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        viewModel.dropDataBase();
    }

    /**
     * Runs up to 200 rounds of 25 ms, idling the main looper before each poll, and throws
     * AssertionError after about 5 seconds. A null poll means no answer yet, so a supplier whose
     * real answer may be null has to map it to a non-null marker.
     */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.get();
            if (value != null) return value;
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    /**
     * LiveData may deliver null as a real answer, so it is stored as the string "null" for the
     * poller to see and turned back into null on return. The observer stays registered afterwards.
     */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        Object[] seen = new Object[1];
        data.observeForever(v -> seen[0] = v == null ? "null" : v);
        Object v = await(() -> seen[0]);
        @SuppressWarnings("unchecked") T t = "null".equals(v) ? null : (T) v;
        return t;
    }

    private List<BabyProfileNameIdData> local() throws InterruptedException {
        // Runs the database query on the io scheduler and blocks for its list. An empty list
        // already counts as an answer here.
        return await(() -> viewModel.getAllProfileIdName().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet());
    }

    @Test
    public void profileIsAddedEditedAndDeletedOnServerAndPhone() throws Exception {
        // The date goes in as year-month-day, and the local copy reads back as day-month-year,
        // "01-02-2025".
        BabyProfileData added = await(viewModel.insert(apiKey, new BabyProfileData("2025-02-01", "female", "Emma", "GB")));
        assertNotNull(added.getBabyProfileId());
        assertEquals("GB", added.getCountryCode());
        // Server profiles are keyed by the profile id in string form.
        JsonObject onServer = TrackerEndpoints.profiles(server, apiKey).get(added.getBabyProfileId().toString());
        assertEquals("Emma", onServer.get("name").getAsString());
        // The local list can still be empty before the insert's database write lands, so an empty
        // list is mapped to null to keep polling.
        List<BabyProfileNameIdData> stored = await(() -> { try { List<BabyProfileNameIdData> l = local(); return l.isEmpty() ? null : l; } catch (InterruptedException e) { return null; } });
        assertEquals("Emma", stored.get(0).getName());
        assertEquals("01-02-2025", stored.get(0).getDateOfBirth());

        added.setName("Emma Rose");
        // update and delete answer true through LiveData once the server has taken the change.
        assertTrue(await(viewModel.update(apiKey, added)));
        assertEquals("Emma Rose", TrackerEndpoints.profiles(server, apiKey).get(added.getBabyProfileId().toString()).get("name").getAsString());

        assertTrue(await(viewModel.delete(apiKey, added)));
        assertTrue(TrackerEndpoints.profiles(server, apiKey).isEmpty());
        // The delete also removes the row from the phone's database.
        assertTrue(local().isEmpty());
    }

    @Test
    public void twoProfilesAddedTogetherEachReachTheirCaller() throws Exception {
        // Both inserts start before either answer is read, and each LiveData must carry its own
        // profile, not the other one.
        LiveData<BabyProfileData> first = viewModel.insert(apiKey, new BabyProfileData("2025-02-01", "female", "Emma", "GB"));
        LiveData<BabyProfileData> second = viewModel.insert(apiKey, new BabyProfileData("2025-03-01", "male", "Leo", "GB"));
        assertEquals("Emma", await(first).getName());
        assertEquals("Leo", await(second).getName());
    }

    @Test
    public void profileAddedAfterTheRepositoryIsClearedReachesItsCaller() throws Exception {
        // The insert must still reach this caller when the repository instance was cleared just
        // before it.
        viewModel.clearRepoInstance();
        BabyProfileData added = await(viewModel.insert(apiKey, new BabyProfileData("2025-02-01", "female", "Emma", "GB")));
        assertEquals("Emma", added.getName());
        assertTrue(await(viewModel.delete(apiKey, added)));
    }

    @Test
    public void aWatchedProfileRemovedFromThePhoneShowsAgainWhenTheSyncRestoresIt() throws Exception {
        UUID id = await(viewModel.insert(apiKey, new BabyProfileData("2025-02-01", "female", "Emma", "GB"))).getBabyProfileId();
        // The subscriber stays attached to this profile's stream across the local delete and the
        // server sync.
        TestSubscriber<BabyProfileData> watched = viewModel.getBabyProfile(id).test();
        watched.awaitCount(1);
        viewModel.deleteAll();
        // Waits until the local table is empty before syncing, so the second value can only come
        // from the sync.
        await(() -> { try { return local().isEmpty() ? true : null; } catch (InterruptedException e) { return null; } });
        // The second value seen must be the restored profile, with no error from the delete in
        // between.
        viewModel.getProfileDBServer(apiKey).blockingFirst();
        watched.awaitCount(2);
        watched.assertNoErrors();
        assertEquals("Emma", watched.values().get(1).getName());
    }

    @Test
    public void refusedKeyAddsNothing() throws Exception {
        // A refused key answers null, delivered through the "null" marker, and nothing is written
        // to the phone.
        assertEquals(null, await(viewModel.insert("wrong-key", new BabyProfileData("01-02-2025", "male", "Leo", "US"))));
        assertTrue(local().isEmpty());
    }

    @Test
    public void measurementUnitsAreKeptOnTheServerAndReadBack() throws Exception {
        // insertMeasurementPref returns nothing, so the test polls the server's preference URL
        // until its body mentions Volume.
        viewModel.insertMeasurementPref(apiKey, new MeasurementKeyValue("kg", "ml", "cm"));
        URL stored = new URL(server.url() + "/v1/user_preferences?entity_type=user&api_key=" + apiKey);
        await(() -> {
            try {
                return new String(stored.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Volume") ? true : null;
            } catch (java.io.IOException e) {
                return null;
            }
        });
        // This answer is also not returned: units kg, ml and cm make "unit_pref" read "metric",
        // and each unit is saved under its measurement name.
        viewModel.getMeasurementPref(apiKey);
        assertEquals("metric", await(() -> SDKSharedPreferenceHelper.getInstance().getString("unit_pref", null)));
        assertEquals("ml", SDKSharedPreferenceHelper.getInstance().getString("Volume", null));
        assertEquals("kg", SDKSharedPreferenceHelper.getInstance().getString("Weight", null));
    }
}
