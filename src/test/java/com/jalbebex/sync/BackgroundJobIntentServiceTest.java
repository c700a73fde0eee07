package com.jalbebex.sync;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background job the launch screen starts when a server URL is entered: the bootstrap. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobIntentServiceTest {

    @Test
    public void bootstrapPointsTheAppAtTheServerItNames() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            // The app's own start asks the default bootstrap URL too; only this job's answer counts.
            boolean[] status = {false};
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    status[0] |= intent.getBooleanExtra("bootstrap_notify_receiver_status", false);
                }
            }, new IntentFilter("bootstrap_notify_receiver"));

            Robolectric.buildService(BackgroundJobIntentService.class).create().get().onHandleWork(
                    new Intent(BackgroundJobIntentService.JOB_ACTION_REQUEST_FETCH_BOOTSTRAP_URL)
                            .putExtra(BackgroundJobIntentService.REQUEST_PARAM_BOOTSTRAP_URL, server.url() + "/v1/bootstrap"));
            AppServicesTestSupport.await(() -> status[0]);
            assertEquals(server.url(), Config.getApiServerUrl());
        } finally {
            server.stop();
        }
    }
}
