/*
 * Creates, fetches, updates and deletes a camera's smart zone through a cloud service using Volley
 * callbacks, and decides whether a device may use smart zones based on remote config, subscription
 * plans and stored model capabilities. Each network method builds its request with the portal
 * token from app config and reports results to an IZoneListener as integer status codes. A server
 * zone that arrives with a 200 status is written into the device's saved settings by
 * saveZoneDetails, and a confirmed delete clears it through deleteZoneFromDB. When the server
 * answers that work is still pending, getSZJobStatus waits the server's retry delay on a Handler,
 * polls the job, and calls itself again until the job finishes or fails. getSmartZone reads the
 * cached settings first and goes to the network only when they are missing or the last sync is
 * more than two minutes old.
 */
package com.jalbebex.ui.zoning;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import base.hubble.database.DeviceModelCapability;
import base.hubble.database.DeviceSettings;
import base.hubble.database.ZoneSettings;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SmartZoneRequest;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SmartZoneResponse;
import com.jalbebex.framework.service.cloudclient.job.pojo.request.GetJobStatus;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.jalbebex.framework.service.job.JobManagerService;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import java.util.List;

public class ZoningUtil {

    private static final String TAG = ZoningUtil.class.getSimpleName();

    /**
     * Name sent for every zone created by createSmartZone; any name on the caller's zone is not
     * used there.
     */
    private static final String DEFAULT_ZONE_NAME = "zone1";
    /**
     * Cache lifetime in milliseconds (120000 ms is two minutes). getSmartZone serves the stored
     * zone without a network call while the last sync is newer than this.
     */
    private static final long ZONE_INTERVAL_SYNC_TIME = 120000;
    /**
     * Job kinds passed to getSZJobStatus. They pick which listener callback reports the polled
     * result: save and update share one branch, and delete has its own.
     */
    private static final int SZ_TYPE_DELETE = 3;
    private static final int SZ_TYPE_UPDATE = 2;
    private static final int SZ_TYPE_SAVE = 1;

    /**
     * Results of getDeviceSmartZoneCapability. The values are distinct powers of two, but that
     * method returns exactly one of them per call.
     */
    public static final int SZ_NOT_SUPPORTED = 1;
    public static final int PLAN_SUPPORT_SZ_NOT_DEVICE = 2;
    public static final int DEVICE_SUPPORT_SZ_NOT_PLAN = 4;
    public static final int SZ_SUPPORTED = 8;
    public static final int SZ_APPLY_PLAN = 16;
    public static final int SZ_UPGRADE_PLAN = 32;

    /**
     * Status codes passed to onZoneSave: 1 means created, with the server's zone. 2 means accepted
     * and still pending, after which the job is polled. 3 means a null response, an unexpected
     * status or a network error.
     */
    public static void createSmartZone(Context context, Zone zone, String regId, final IZoneListener zoneListener) {

        if (zoneListener == null) {
            return;
        }

        // The token falls back to an empty string when it is absent from config and is passed to
        // DeviceManager unchanged.
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        // Create SZ request
        SmartZoneRequest smartZoneRequest = new SmartZoneRequest();
        // The create request takes only the geometry and resolution from the zone argument. Type
        // is fixed at 0, status at 1, and detectors and notification channel at the single value
        // 0.
        smartZoneRequest.setName(DEFAULT_ZONE_NAME);
        smartZoneRequest.setType(0);
        smartZoneRequest.setStatus(1);
        smartZoneRequest.setCoordinate(new SmartZoneRequest.Coordinates(zone.getStartPoint().x, zone.getStartPoint().y,
                zone.getZoneWidth(), zone.getZoneHeight()));
        smartZoneRequest.setDetectors(new int[]{0});
        smartZoneRequest.setNotificationChannel(new int[]{0});
        smartZoneRequest.setResolution(zone.getResolution());
        // The method returns as soon as the request is queued. Every outcome reaches the listener
        // later, through one of the two callbacks below.
        DeviceManager.getInstance(context).createSmartZone(portalToken, regId, smartZoneRequest,
                new Response.Listener<SmartZoneResponse>() {

                    @Override
                    public void onResponse(SmartZoneResponse response) {
                        if (response != null) {
                            if (response.getHttpStatus() == 200) {
                                Log.d(TAG, "createSmartZone..response:" + response);
                                // The listener gets a new Zone built from the server's reply, not
                                // the zone passed in, so the caller sees the values the server
                                // stored, including its zone id.
                                Point startPoint = new Point(response.getCoordinate().getxCord(), response
                                        .getCoordinate().getyCord());
                                Zone newZone = new Zone(startPoint, response.getCoordinate().getWidth(), response
                                        .getCoordinate().getHeight());
                                newZone.setZoneId(response.getZoneId());
                                newZone.setZoneName(response.getName());
                                newZone.setStatus(response.getStatus());
                                newZone.setDetectors(response.getDetectors());
                                newZone.setResolution(response.getResolution());
                                zoneListener.onZoneSave(1, newZone);

                                // The cache is written only after the listener has been told.
                                // saveZoneDetails stamps the current time as the last sync, so a
                                // getSmartZone call within two minutes reads this cache instead of
                                // the network.
                                saveZoneDetails(response);
                            } else if (response.getHttpStatus() == 202) {
                                zoneListener.onZoneSave(2, null);

                                // The Location header gives the job to poll, and Retry-After gives
                                // the delay in seconds before the first poll. regId is passed
                                // along but is only read by the delete branch of the poller.
                                getSZJobStatus(response.getHttpResponseHeader().getLocation(), response
                                        .getHttpResponseHeader().getRetryAfter(), SZ_TYPE_SAVE, regId, zoneListener);
                            } else {
                                zoneListener.onZoneSave(3, null);
                            }
                        } else {
                            Log.d(TAG, "createSmartZone..response null");
                            zoneListener.onZoneSave(3, null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "error in createSmartZone:" + volleyError);
                        zoneListener.onZoneSave(3, null);
                    }
                });
    }

    public static void getSmartZone(Context context, final String regId, final IZoneListener zoneListener) {

        if (zoneListener == null) {
            return;
        }

        // Cache path: the network is skipped only when the device is in the in-memory list, has
        // stored zone settings, and those settings are younger than the sync interval.
        Device device = DeviceSingleton.getInstance().getDeviceByRegId(regId);
        if (device != null) {
            ZoneSettings zoneSettings = device.getProfile().getDeviceSettings().getZoneSettings();
            if (zoneSettings != null) {
                // For example, with a last sync 90 s ago, 90000 is not greater than 120000, so the
                // cached zone is returned. At 150 s the code falls through to the network call.
                if (!requireZoneSync(zoneSettings.getLastSyncTime())) {
                    Point point = new Point(zoneSettings.getXCord(), zoneSettings.getYCord());
                    Zone zone = new Zone(point, zoneSettings.getWidth(), zoneSettings.getHeight());
                    zone.setZoneId(zoneSettings.getZoneId());
                    zone.setZoneName(zoneSettings.getName());
                    zone.setStatus(zoneSettings.getStatus());
                    zone.setDetectors(zoneSettings.getDetectors());

                    // In this case the listener is called synchronously, before getSmartZone
                    // returns, and no request is made.
                    zoneListener.onZoneRetrieve(zone);
                    return;
                }
            }
        }

        // This point is reached when the device is unknown, has no zone settings, or its cache is
        // stale.
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        DeviceManager.getInstance(context).getSmartZone(portalToken, regId,
                new Response.Listener<SmartZoneResponse[]>() {

                    @Override
                    public void onResponse(SmartZoneResponse[] response) {
                        // Only the first zone in the response is used. A non-empty response whose
                        // first entry is not 200 is reported as no zone.
                        if (response != null && response.length > 0) {
                            // Only the first element's status is checked; any further elements are
                            // not read.
                            if (response[0].getHttpStatus() == 200) {
                                Log.d(TAG, "getSmartZone-response:" + response[0]);

                                SmartZoneResponse smartZoneReq = response[0];

                                Point point = new Point(smartZoneReq.getCoordinate().getxCord(), smartZoneReq
                                        .getCoordinate().getyCord());
                                Zone zone = new Zone(point, smartZoneReq.getCoordinate().getWidth(), smartZoneReq
                                        .getCoordinate().getHeight());
                                zone.setZoneId(smartZoneReq.getZoneId());
                                zone.setZoneName(smartZoneReq.getName());
                                zone.setStatus(smartZoneReq.getStatus());
                                zone.setDetectors(smartZoneReq.getDetectors());
                                zone.setResolution(smartZoneReq.getResolution());
                                Log.d(TAG, "getSmartZone:" + zone.toString());
                                zoneListener.onZoneRetrieve(zone);

                                // This refreshes both the stored zone and its sync timestamp,
                                // which restarts the two-minute window for this device.
                                saveZoneDetails(smartZoneReq);
                            } else {
                                // A null zone means either no zone or a failure; the caller cannot
                                // tell these apart from this callback.
                                zoneListener.onZoneRetrieve(null);
                            }
                        } else {
                            Log.d(TAG, "getSmartZone-response null");
                            zoneListener.onZoneRetrieve(null);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "error in getSmartZone" + volleyError.toString());
                        zoneListener.onZoneRetrieve(null);
                    }
                });
    }

    public static void deleteSmartZone(Context context, final String regId, String zoneId,
                                       final IZoneListener zoneListener) {

        if (zoneListener == null) {
            return;
        }

        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        // The server call identifies the zone by zoneId alone. regId is used only to clear the
        // local cache once the delete is confirmed.
        DeviceManager.getInstance(context).deleteSmartZone(portalToken, zoneId,
                new Response.Listener<HeaderHttpResponse>() {

                    @Override
                    public void onResponse(HeaderHttpResponse response) {

                        Log.d(TAG, "delete smart zone-response:" + response);
                        // Delete reports its own codes on onZoneDelete: 4 for done, 5 for pending
                        // with the job being polled, and 6 for a network error.
                        if (response.getHttpStatus() == 200) {
                            zoneListener.onZoneDelete(4);
                            // Local zone settings are cleared only after the server confirms, so a
                            // failed delete leaves the cache as it was.
                            deleteZoneFromDB(regId);
                        } else {
                            // Any status other than 200 is treated as pending and polled through
                            // the job location in the response headers.
                            zoneListener.onZoneDelete(5);
                            getSZJobStatus(response.getHttpResponseHeader().getLocation(), response
                                    .getHttpResponseHeader().getRetryAfter(), SZ_TYPE_DELETE, regId, zoneListener);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "error in delete smart zone-response:" + volleyError);
                        zoneListener.onZoneDelete(6);
                    }
                });
    }

    public static void updateSmartZone(Context context, Zone zone, final IZoneListener zoneListener, boolean isUpdateResolution) {

        // Unlike the other network methods, this one also returns silently when context is null,
        // without calling the listener.
        if (zoneListener == null || context == null) {
            return;
        }

        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        // Create SZ request
        SmartZoneRequest smartZoneRequest = new SmartZoneRequest();
        // Unlike create, the name, status and detectors come from the zone argument, and the zone
        // is addressed on the server by its zone id.
        smartZoneRequest.setName(zone.getZoneName());
        smartZoneRequest.setType(0);
        smartZoneRequest.setStatus(zone.getStatus());
        // When isUpdateResolution is false, coordinates and resolution are left unset on the
        // request, so only name, type, status, detectors and channel are filled in.
        if (isUpdateResolution) {
            smartZoneRequest.setCoordinate(new SmartZoneRequest.Coordinates(zone.getStartPoint().x, zone.getStartPoint().y,
                    zone.getZoneWidth(), zone.getZoneHeight()));

            smartZoneRequest.setResolution(zone.getResolution());
        }
        smartZoneRequest.setDetectors(zone.getDetectors());
        smartZoneRequest.setNotificationChannel(new int[]{0});
        DeviceManager.getInstance(context).updateSmartZone(portalToken, zone.getZoneId(), smartZoneRequest,
                new Response.Listener<SmartZoneResponse>() {

                    @Override
                    public void onResponse(SmartZoneResponse response) {
                        if (response != null) {
                            // Codes on onZoneUpdate follow the create scheme: 1 for updated with
                            // the server's zone, 2 for pending, and 3 for a null response or
                            // error.
                            if (response.getHttpStatus() == 200) {
                                Point startPoint = new Point(response.getCoordinate().getxCord(), response
                                        .getCoordinate().getyCord());
                                Zone zone = new Zone(startPoint, response.getCoordinate().getWidth(), response
                                        .getCoordinate().getHeight());
                                zone.setZoneId(response.getZoneId());
                                zone.setZoneName(response.getName());
                                zone.setStatus(response.getStatus());
                                zone.setDetectors(response.getDetectors());
                                zone.setResolution(response.getResolution());
                                Log.d(TAG, "updatedSmartZone.." + zone.toString());
                                zoneListener.onZoneUpdate(1, zone);

                                saveZoneDetails(response);
                            } else {
                                zoneListener.onZoneUpdate(2, null);

                                // A null registration id is passed because the update branch of
                                // getSZJobStatus never reads it. The cache is keyed from the job
                                // output's own registration id instead.
                                getSZJobStatus(response.getHttpResponseHeader().getLocation(), response
                                        .getHttpResponseHeader().getRetryAfter(), SZ_TYPE_UPDATE, null, zoneListener);
                            }
                        } else {
                            Log.d(TAG, "updateSmartZone..response null");
                            zoneListener.onZoneUpdate(3, null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "error in update smart zone:" + volleyError);
                        zoneListener.onZoneUpdate(3, null);
                    }
                });
    }

    /**
     * Combines three facts: whether the device's own plan includes smart zone, whether the user's
     * current plan includes it and still has free device slots, and whether the stored model
     * capability for this device reports support.
     */
    public static int getDeviceSmartZoneCapability(Device device) {

        HubbleRemoteConfigUtil remoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
        List<Device> cachedDevices = DeviceSingleton.getInstance().getDevices();
        String currentSubsPlan = UserProperty.getInstance().getUserPlan();
        String smartZoneChk = HubbleRemoteConfigUtil.getInstance().getString("smart_zone_status");

        // Any non-zero value enables the feature. A remote disable returns before any plan or
        // database lookup is made.
        boolean isSmartZoneEnabled = Integer.valueOf(smartZoneChk) == 0 ? false : true;

        if (!isSmartZoneEnabled) { // if Smart zone is disabled by remote
            return SZ_NOT_SUPPORTED;
        }

        // Counts the cached cameras that use up slots of the user's current plan. The device being
        // checked is included if it passes the filters.
        int camCount = 0;

        if (cachedDevices != null && cachedDevices.size() != 0) {

            for (Device bModel : cachedDevices) {
                String modelID = bModel.getProfile().getModelId();

                // Some model not eligible of supporting SZ
                if (remoteConfigUtil != null && remoteConfigUtil.getString("no_plan_camera_model_list").contains(modelID)) {
                    continue;
                }

                // Skip devices that have a parent registration ID
                if (bModel.getProfile().getParentRegistrationId() != null) {
                    continue;
                }

                // Skip devices whose registration ID starts with "070"
                if (bModel.getProfile().registrationId.startsWith("070")) {
                    continue;
                }

                // Only devices whose plan id matches the current plan, ignoring case, are counted
                // against it.
                if (bModel.getProfile().getPlanId().equalsIgnoreCase(currentSubsPlan)) {
                    camCount++;
                }
            }
        }

        boolean isDevicePlanSupportSZ = false;
        // Looks up the plan assigned to this particular device, which may differ from the user's
        // current plan used below.
        SubscriptionDetailInfo devicePlan = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(device.getProfile().getPlanId());
        if (devicePlan != null) {
            isDevicePlanSupportSZ = devicePlan.isSmartZone();
        }

        boolean isPlanSupportSZ = false;
        int maxDevice = -1;
        int possibleDevice = -1;
        SubscriptionDetailInfo basicPlan = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(currentSubsPlan);
        if (basicPlan != null) {
            isPlanSupportSZ = basicPlan.isSmartZone();
            maxDevice = basicPlan.getMaxDevices();
        }

        // possibleDevice stays at -1 when the plan is missing or its max devices is zero or less,
        // and then neither the APPLY nor the UPGRADE branch can match. For example, with max 4 and
        // 3 counted cameras, possibleDevice is 1; with 4 counted cameras it is 0.
        if (maxDevice > 0) {
            possibleDevice = maxDevice - camCount;
        }

        Log.d(TAG, "SZ dplan :- " + isDevicePlanSupportSZ);
        Log.d(TAG, "SZ plan :- " + isPlanSupportSZ + " md " + maxDevice + " pd " + possibleDevice);

        // Model capability comes from the local ActiveAndroid table, keyed by registration id. A
        // missing row counts as no support.
        DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();

        boolean isdeviceSupportingSZ = false;
        if (deviceModelCapability != null) {
            isdeviceSupportingSZ = deviceModelCapability.isSmartZoneSupported();
        }

        Log.d(TAG, "SZ in device :- " + isdeviceSupportingSZ);

        // The order of the branches matters: support from the device's own plan wins first. For
        // example, with the device plan off, the current plan on, the device supporting it, and 5
        // cameras counted against max 4, possibleDevice is -1. No branch before the last one
        // matches, so the result is SZ_NOT_SUPPORTED.
        if (isDevicePlanSupportSZ && isdeviceSupportingSZ) {
            return SZ_SUPPORTED;
        } else if (!isDevicePlanSupportSZ && isPlanSupportSZ && isdeviceSupportingSZ && possibleDevice > 0) { // Plan support SZ, Assign SZ to Device
            return SZ_APPLY_PLAN;
        } else if (!isDevicePlanSupportSZ && isPlanSupportSZ && isdeviceSupportingSZ && possibleDevice == 0) {
            return SZ_UPGRADE_PLAN;
        } else if (isdeviceSupportingSZ && !isPlanSupportSZ) { // Device support SZ, but no plan
            return DEVICE_SUPPORT_SZ_NOT_PLAN;
        } else if (isPlanSupportSZ && !isdeviceSupportingSZ) { // Plan support SZ, but not device
            return PLAN_SUPPORT_SZ_NOT_DEVICE;
        } else {
            return SZ_NOT_SUPPORTED;
        }
    }

    /**
     * A narrower check than getDeviceSmartZoneCapability. It looks only at the remote flag, the
     * device's own plan and the model capability, and does no slot counting.
     */
    public static boolean getSmartZoneCapability(Device device) {

        String smartZoneChk = HubbleRemoteConfigUtil.getInstance().getString("smart_zone_status");
        // Any non-zero value means the remote flag is on, the same rule as in
        // getDeviceSmartZoneCapability.
        int szStatus = Integer.valueOf(smartZoneChk);

        if (szStatus == 0) {
            return false;
        }

        boolean isPlanSupportSZ = false;
        SubscriptionDetailInfo basicPlan = UserProperty.getInstance().getSubscriptionPlanInfoByPlanId(device.getProfile().getPlanId());
        if (basicPlan != null) {
            isPlanSupportSZ = basicPlan.isSmartZone();
        }
        Log.d(TAG, "smart zone supported in plan:" + isPlanSupportSZ);

        if (isPlanSupportSZ) {
            DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                    .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();

            boolean isdeviceSupportingSZ = false;
            if (deviceModelCapability != null) {
                isdeviceSupportingSZ = deviceModelCapability.isSmartZoneSupported();
            }

            Log.d(TAG, "smart zone supported in device:" + isdeviceSupportingSZ);
            // When the plan allows smart zone, the model capability alone decides the result.
            return isdeviceSupportingSZ;
        }

        // Reaching this line means the plan does not allow it, so the result is always false.
        return isPlanSupportSZ;
    }

    /**
     * Looks up the plan by its type string rather than by plan id. The result is false when no
     * plan of that type is cached.
     */
    public static boolean isFreeTrialSupportSmartZone() {

        SubscriptionDetailInfo trialPlan = UserProperty.getInstance()
                .getSubscriptionPlanInfoByPlanType("FREE_TRIAL");
        if (trialPlan != null) {
            return trialPlan.isSmartZone();
        }

        return false;
    }

    /**
     * Checks only the stored model capability and ignores plans and the remote flag. A null device
     * gives false.
     */
    public static boolean isDeviceSupportSmartZone(Device device) {
        boolean isDeviceSupportingSZ = false;

        if (device != null) {
            DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                    .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();

            if (deviceModelCapability != null) {
                isDeviceSupportingSZ = deviceModelCapability.isSmartZoneSupported();
            }
        }

        Log.d(TAG, "smart zone supported in device:" + isDeviceSupportingSZ);
        return isDeviceSupportingSZ;
    }

    /**
     * Both the enter and exit values must be non-zero. The capability row is read again here after
     * getSmartZoneCapability has already read it.
     */
    public static boolean getMotionEnterExitCapability(Device device) {

        if (getSmartZoneCapability(device)) {
            DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                    .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();

            if (deviceModelCapability != null) {
                int enter = deviceModelCapability.getMotionDetectionEnter();
                int exit = deviceModelCapability.getMotionDetectionExit();
                if (enter != 0 && exit != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when smart zone is allowed for the device and its stored person-detection value is
     * non-zero.
     */
    public static boolean getHumanDetectionCapability(Device device) {

        if (getSmartZoneCapability(device)) {
            DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                    .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();
            if (deviceModelCapability != null) {
                int personDetection = deviceModelCapability.getPersonDetection();
                return personDetection != 0;
            }
        }
        return false;
    }

    /**
     * Same pattern as human detection, but reads the face-detection value. A missing capability
     * row gives false.
     */
    public static boolean getFaceDetectionCapability(Device device) {
        if (getSmartZoneCapability(device)) {
            DeviceModelCapability deviceModelCapability = new Select().from(DeviceModelCapability.class)
                    .where("registrationId=?", device.getProfile().getRegistrationId()).executeSingle();
            if (deviceModelCapability != null) {
                int personDetection = deviceModelCapability.getFaceDetection();
                return personDetection != 0;
            }
        }
        return false;
    }

    /**
     * Copies a server zone into a new ZoneSettings object, replacing any previous settings, and
     * sets its last sync time to now. The copy is stored only when the response's registration id
     * matches a device in the in-memory list.
     */
    private static void saveZoneDetails(SmartZoneResponse smartZoneReq) {
        ZoneSettings zoneSettings = new ZoneSettings();
        zoneSettings.setZoneId(smartZoneReq.getZoneId());
        zoneSettings.setUserId(smartZoneReq.getUserId());
        zoneSettings.setName(smartZoneReq.getName());
        zoneSettings.setType(smartZoneReq.getType());
        zoneSettings.setStatus(smartZoneReq.getStatus());
        zoneSettings.setNotificationChannels(smartZoneReq.getNotificationChannel());
        zoneSettings.setDetectors(smartZoneReq.getDetectors());
        zoneSettings.setXCord(smartZoneReq.getCoordinate().getxCord());
        zoneSettings.setYCord(smartZoneReq.getCoordinate().getyCord());
        zoneSettings.setWidth(smartZoneReq.getCoordinate().getWidth());
        zoneSettings.setHeight(smartZoneReq.getCoordinate().getHeight());
        zoneSettings.setLastSyncTime(System.currentTimeMillis());

        Device device = DeviceSingleton.getInstance().getDeviceByRegId(smartZoneReq.getRegistrationId());
        if (device != null && device.getProfile() != null) {
            // The in-memory settings are replaced first and then persisted, so later reads through
            // the profile see the new zone without reloading.
            device.getProfile().getDeviceSettings().setZoneSettings(zoneSettings);
            device.getProfile().saveDeviceSettings();

            DeviceSettings deviceSettings = device.getProfile().getDeviceSettings();
            Log.d(TAG, "zone setting:" + deviceSettings.getZoneSettings().toString());
        }
    }

    /**
     * With the settings set to null, the next getSmartZone call skips the cache and fetches from
     * the network.
     */
    private static void deleteZoneFromDB(String regId) {
        Device device = DeviceSingleton.getInstance().getDeviceByRegId(regId);
        if (device != null && device.getProfile() != null) {
            device.getProfile().getDeviceSettings().setZoneSettings(null);
            device.getProfile().saveDeviceSettings();
        }
    }

    /**
     * The check is strictly greater than. A last sync of 0 makes it true, so settings that were
     * never synced always go to the network.
     */
    private static boolean requireZoneSync(long lastSync) {
        return (System.currentTimeMillis() - lastSync) > ZONE_INTERVAL_SYNC_TIME;
    }

    /**
     * Polls an asynchronous job for save, update or delete. It reports through the listener
     * callback that matches type, and reschedules itself while the job is still pending.
     */
    private static void getSZJobStatus(String jobLoc, long retryAfterSec, final int type, final String regID, final IZoneListener zoneListener) {
        String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");
        final GetJobStatus getJobStatus = new GetJobStatus(portalToken, jobLoc);

        // A Handler built without a Looper binds to the calling thread's looper, so the delayed
        // poll runs on that thread.
        Handler handler = new Handler();
        // The server's delay is given in seconds and converted to milliseconds; for example, a
        // Retry-After of 5 schedules the poll after 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case SZ_TYPE_SAVE:
                    case SZ_TYPE_UPDATE:
                        JobManagerService.getInstance(BaseContext.getBaseContext()).getSmartZoneJobStatus(getJobStatus,
                                new Response.Listener<GetJobDetail>() {
                                    @Override
                                    public void onResponse(GetJobDetail response) {
                                        // A null job response ends polling with code 3 on the
                                        // callback for this job's type.
                                        if (response == null) {
                                            if (type == SZ_TYPE_UPDATE) {
                                                zoneListener.onZoneUpdate(3, null);
                                            } else {
                                                zoneListener.onZoneSave(3, null);
                                            }
                                            return;
                                        }
                                        Log.d(TAG, "response.getHttpStatus() " + response.getHttpStatus());
                                        if (response.getHttpStatus() == 200) {
                                            // On a 200 status the finished zone is read from the
                                            // job output and reported with code 1.
                                            SmartZoneResponse smartZoneResponse =
                                                    response.getJobStatusResponse()
                                                            .getJobOutput()
                                                            .getSmartZoneResponse();
                                            if (smartZoneResponse != null) {
                                                Point point = new Point(smartZoneResponse.getCoordinate().getxCord(), smartZoneResponse
                                                        .getCoordinate().getyCord());
                                                Zone zone = new Zone(point, smartZoneResponse.getCoordinate().getWidth(),
                                                        smartZoneResponse.getCoordinate().getHeight());
                                                zone.setZoneId(smartZoneResponse.getZoneId());
                                                zone.setZoneName(smartZoneResponse.getName());
                                                zone.setStatus(smartZoneResponse.getStatus());
                                                zone.setDetectors(smartZoneResponse.getDetectors());

                                                if (type == SZ_TYPE_UPDATE) {
                                                    zoneListener.onZoneUpdate(1, zone);
                                                } else {
                                                    zoneListener.onZoneSave(1, zone);
                                                }

                                                // The cache update uses the registration id carried
                                                // in the job output's zone, not the regID parameter.
                                                saveZoneDetails(smartZoneResponse);
                                            } else if (type == SZ_TYPE_UPDATE) {
                                                zoneListener.onZoneUpdate(3, null);
                                            } else {
                                                zoneListener.onZoneSave(3, null);
                                            }
                                        } else {
                                            // Any non-200 status still means pending. The listener
                                            // gets code 2 again and another poll is scheduled with
                                            // the new Location and Retry-After values. This
                                            // repeats until a 200, a null response or an error
                                            // ends it.
                                            if (type == SZ_TYPE_UPDATE) {
                                                zoneListener.onZoneUpdate(2, null);
                                            } else {
                                                zoneListener.onZoneSave(2, null);
                                            }

                                            getSZJobStatus(response.getHttpResponseHeader().getLocation(), response
                                                    .getHttpResponseHeader().getRetryAfter(), type, regID, zoneListener);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // A network error ends polling with code 3 for save or
                                        // update.
                                        if (type == SZ_TYPE_UPDATE) {
                                            zoneListener.onZoneUpdate(3, null);
                                        } else {
                                            zoneListener.onZoneSave(3, null);
                                        }
                                    }
                                });

                        break;
                    case SZ_TYPE_DELETE:
                        JobManagerService.getInstance(BaseContext.getBaseContext()).getSmartZoneJobStatus(getJobStatus,
                                new Response.Listener<GetJobDetail>() {
                                    @Override
                                    public void onResponse(GetJobDetail response) {
                                        // The delete job uses the same codes as a direct delete: 4
                                        // for done, 5 for pending with another poll, and 6 for a
                                        // null response or error.
                                        if (response != null) {
                                            if (response.getHttpStatus() == 200) {
                                                zoneListener.onZoneDelete(4);
                                                // The regID from the original delete call identifies
                                                // which device's cached zone to clear.
                                                deleteZoneFromDB(regID);
                                            } else {
                                                zoneListener.onZoneDelete(5);

                                                getSZJobStatus(response.getHttpResponseHeader().getLocation(), response
                                                        .getHttpResponseHeader().getRetryAfter(), SZ_TYPE_DELETE, regID, zoneListener);
                                            }
                                        } else {
                                            zoneListener.onZoneDelete(6);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        zoneListener.onZoneDelete(6);
                                    }
                                });
                        break;
                }
            }
        }, retryAfterSec * 1000);
    }
}
