package com.syvalia.testing;

import androidx.lifecycle.LiveData;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.CloudAccount;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.util.CommonUtil;
import com.jalbebex.framework.awsauthentication.CognitoSyncClientManager;
import com.jalbebex.framework.common.BaseContext;
import com.syvalia.AppRun;
import com.syvalia.stubs.appsync.AppSyncServer;
import com.syvalia.stubs.cloud.CloudServer;

/** The cloud and AppSync stand-ins of a tracker test, with a user signed in to the trackers' Cognito. */
public final class TrackerServers {
    public final CloudServer cloud;
    public final AppSyncServer appSync;

    public TrackerServers() throws Exception {
        cloud = AppRun.startServer();
        appSync = AppSyncServer.start();
        String apiKey = CloudAccount.apiKey(cloud, "anna");
        Boolean[] initialized = new Boolean[1];
        CognitoSyncClientManager.getInstance().init(BaseContext.getBaseContext(), apiKey, "anna@example.com").subscribe(r -> initialized[0] = r);
        Loop.until(() -> initialized[0] != null);
    }

    /** Signs a cloud user in to the app and adds a baby profile on the profile server; answers it. */
    public BabyProfileData babyProfile(String user, String name) throws Exception {
        return babyProfile(user, name, "2025-03-01");
    }

    /** As above, for a baby born on dateOfBirth (yyyy-MM-dd). */
    public BabyProfileData babyProfile(String user, String name, String dateOfBirth) throws Exception {
        String apiKey = CloudAccount.apiKey(cloud, user);
        HubbleApplication.AppConfig.putString("string_PortalToken", apiKey);
        new BabyProfileViewModel(org.robolectric.RuntimeEnvironment.getApplication()).dropDataBase();
        BabyProfileData added = first(new BabyProfileViewModel(org.robolectric.RuntimeEnvironment.getApplication())
                .insert(apiKey, new BabyProfileData(dateOfBirth, "male", name, "GB")));
        if (added == null) throw new AssertionError("no profile");
        // The phone's copy is written on a thread of its own; a drop while it opens the database
        // deadlocks Room, so a test that ends at once waits for it here.
        new BabyProfileViewModel(org.robolectric.RuntimeEnvironment.getApplication())
                .getBabyProfile(added.getBabyProfileId()).timeout(10, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        return added;
    }

    /** A baby added as above and selected in the trackers; answers its id. */
    public String baby(String name, String dateOfBirth) throws Exception {
        String id = babyProfile("mum", name, dateOfBirth).getBabyProfileId().toString();
        CommonUtil.setSettingValue(BaseContext.getBaseContext(), "selected_profile", id);
        return id;
    }

    public void stop() {
        appSync.stop();
        cloud.stop();
    }

    /** The first value the live data gives (null is a value too). */
    public static <T> T first(LiveData<T> data) throws InterruptedException {
        Object[] seen = new Object[1];
        boolean[] got = new boolean[1];
        data.observeForever(v -> {
            if (!got[0]) seen[0] = v;
            got[0] = true;
        });
        Loop.until(() -> got[0]);
        @SuppressWarnings("unchecked") T value = (T) seen[0];
        return value;
    }
}
