/*
 * Opens NorleRaLaunchActivity against a stub cloud server and a stub AppSync server, with one baby
 * profile, Noah, inserted for a freshly made account. setUp points every server URL at the stubs,
 * stores the account's key as the portal token, empties the profile database and inserts the
 * profile, waiting until its LiveData publishes. Each test builds the activity and waits until the
 * dashboard fragment fills its container. It then taps through to the hints or the add-profile
 * form, or shows a load error, or reads the baby's name. tearDown empties the database and clears
 * the measurement repository field.
 */
package com.jalbebex.norlera.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.CloudAccount;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementServerRepository;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.norlera.profile.BabyAddProfileLaunchFrag;
import com.jalbebex.norlera.profile.BabyProfileAdditionFrag;
import base.hubble.meapi.PublicDefines;
import com.jalbebex.HubbleApplication;
import com.syvalia.R;
import com.syvalia.stubs.appsync.AppSyncServer;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/** The baby tracker opens from its splash to the dashboard of the account's baby. */
@RunWith(RobolectricTestRunner.class)
public class NorleRaLaunchActivityTest {
    private CloudServer server;
    private AppSyncServer appSync;

    @Before
    public void setUp() throws Exception {
        // Both stub servers are fresh for each test and stopped in tearDown.
        server = CloudServer.start();
        appSync = AppSyncServer.start();
        // The cloud client config and PublicDefines each keep their own server and upload URLs, so
        // all three are pointed at the stub.
        Config.setApiServerUrl(server.url());
        PublicDefines.setServerURL(server.url());
        PublicDefines.setUploadURL(server.url());
        String apiKey = CloudAccount.apiKey(server, "dad");
        HubbleApplication.AppConfig.putString("string_PortalToken", apiKey);
        // The profile repositories are built once per process with the server URL of their time.
        BabyProfileViewModel profiles = new BabyProfileViewModel(RuntimeEnvironment.getApplication());
        // Empties the profile store before the insert, so Noah is the only profile present.
        profiles.dropDataBase();
        LiveData<BabyProfileData> added = new BabyProfileViewModel(RuntimeEnvironment.getApplication())
                .insert(apiKey, new BabyProfileData("2025-03-01", "male", "Noah", "GB"));
        // A one-slot array lets the observer lambda store its value, since a captured local cannot
        // be reassigned.
        Object[] seen = new Object[1];
        added.observeForever(v -> seen[0] = v);
        // Waits until the insert publishes a non-null value.
        await(() -> seen[0]);
    }

    @After
    public void tearDown() throws Exception {
        // The profile and unit clients the screen built keep this test's server: drop them.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        // Reached by reflection because the field is not accessible; set takes a null target
        // because the field is static.
        Field units = MeasurementServerRepository.class.getDeclaredField("mMeasurementServerRepository");
        units.setAccessible(true);
        units.set(null, null);
        appSync.stop();
        server.stop();
    }

    /**
     * Polls up to 400 times, 25 ms apart (about ten seconds), idling the main looper before each
     * poll. It returns the first non-null value and otherwise fails with "no answer".
     */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.get();
            if (value != null) return value;
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void dashboardHintButtonOpensTheHints() throws Exception {
        NorleRaLaunchActivity activity = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        // Waits until the dashboard fragment, and not some earlier screen, occupies the content
        // container.
        Fragment shown = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
            return f instanceof NorleRaDashBoardFrag ? f : null;
        });
        Views.tap(shown.getView().findViewById(R.id.baby_tracker_dashboard_new_hint));
        // The hints are expected as a fragment tagged "TrackerHint".
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("TrackerHint"));
    }

    @Test
    public void profileNameShorterThanThreeLettersIsRefused() throws Exception {
        NorleRaLaunchActivity activity = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        Fragment shown = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
            return f instanceof NorleRaDashBoardFrag ? f : null;
        });
        Views.tap(shown.getView().findViewById(R.id.baby_tracker_settings));
        // Fragments with no view yet are skipped, so the tap below has a view to act on.
        Fragment settings = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NorleRaSettingsFragment && f.getView() != null).findFirst().orElse(null));
        Views.tap(settings.getView().findViewById(R.id.tracker_add_profile));
        Fragment form = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BabyProfileAdditionFrag && f.getView() != null).findFirst().orElse(null));
        ((EditText) form.getView().findViewById(R.id.baby_name)).setText("Al");
        // "Al" is two letters, one short of the minimum of three that the message states.
        Views.tap(form.getView().findViewById(R.id.done));
        // The predicate maps false to null, since await keeps polling only while it gets null.
        await(() -> Views.shows(activity.getWindow().getDecorView(), "The name must be at least 3 characters") ? true : null);
    }

    @Test
    public void aProfileLoadErrorWhileOnlineIsNotShownAsNoNetwork() throws Exception {
        NorleRaLaunchActivity activity = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content) instanceof NorleRaDashBoardFrag ? true : null);
        // In this setup the test expects the add-profile launch screen to show the profile load
        // error in the view otherwise used for the no-network text.
        activity.switchFragment(BabyAddProfileLaunchFrag.newInstance(true), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tracker_profile_load_error),
                ((TextView) activity.findViewById(R.id.internet_off_text)).getText().toString());
    }

    @Test
    public void trackerOpensToTheDashboard() throws Exception {
        NorleRaLaunchActivity activity = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        Fragment shown = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content);
            return f instanceof NorleRaDashBoardFrag ? f : null;
        });
        TextView name = shown.getView().findViewById(R.id.baby_name);
        // The name is filled in after the profile loads, so the wait is for non-empty text; it
        // must match the profile inserted in setUp.
        assertEquals("Noah", await(() -> name.getText().length() > 0 ? name.getText().toString() : null));
    }
}
