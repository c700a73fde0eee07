package com.jalbebex.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.notifications.NotificationUtils;

/**
 * Acts on a geofence transition (extra "action_geo_fence_transition": 1 error, 2 entered, 3
 * left): as the geofence screen does on saving, push notifications are registered where the user
 * asked for them ("geo_fence_status" 1: when away, 2: when home) and removed elsewhere.
 */
public class GeoFenceService extends JobIntentService {

    private static final int JOB_ID = 1717;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeoFenceService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int transition = intent.getIntExtra("action_geo_fence_transition", 0);
        SecureConfig config = HubbleApplication.AppConfig;
        if (config == null || (transition != 2 && transition != 3)) {
            return;
        }
        int status = config.getInt("geo_fence_status", 0);
        String portalToken = config.getString("string_PortalToken", null);
        if (status == 0 || portalToken == null) {
            return;
        }
        boolean inRegion = transition == 2;
        if ((status == 1 && !inRegion) || (status == 2 && inRegion)) {
            NotificationUtils.registerNotification(this, true);
        } else {
            NotificationUtils.unRegisterNotification(this, portalToken);
        }
    }
}
