package com.jalbebex.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jalbebex.HubbleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A geofence crossing keeps push notifications only where the user wants them: asked for "when
 * away", coming home drops the registration; with the geofence off nothing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceServiceTest {

    private void cross(int transition) {
        GeoFenceService service = Robolectric.buildService(GeoFenceService.class).create().get();
        service.onHandleWork(new Intent().putExtra("action_geo_fence_transition", transition));
    }

    @Test
    public void comingHomeDropsAwayOnlyNotifications() {
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyGeo");
        HubbleApplication.AppConfig.putInt("long_push_notification_app_id", 7);

        HubbleApplication.AppConfig.putInt("geo_fence_status", 0);
        cross(2);
        assertEquals(7, HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1));

        HubbleApplication.AppConfig.putInt("geo_fence_status", 1);
        cross(2);
        assertEquals(-1, HubbleApplication.AppConfig.getInt("long_push_notification_app_id", -1));
    }
}
