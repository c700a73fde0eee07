/*
 * Wraps the server's device, event, media, smart-zone, job and app-upgrade HTTP endpoints, plus
 * direct commands to a camera on the local network, as calls that build a Volley request and add
 * it to the queue of NetworkManager. Results reach the caller only through the listeners passed
 * in. Each method forms a URL from Config.getApiServerUrl() and fields of a request object, often
 * serializes that object with one shared Gson into a JSON body, and takes headers from a single
 * map filled once in the constructor. That map is shared by every call: each call clears
 * Content-Length, and calls that send a body set it again before queuing. Command publishing adds
 * a second phase, in which getJobStatus is polled from a background thread and the one outcome is
 * posted to the main thread.
 */
package com.jalbebex.framework.networkinterface.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpResponse;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.networkinterface.volley.ArrayHeaderGsonRequest;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.HeaderGsonRequest;
import com.jalbebex.framework.networkinterface.volley.HttpLocalRequest;
import com.jalbebex.framework.networkinterface.volley.InputStreamVolleyRequest;
import com.jalbebex.framework.networkinterface.volley.MultiPartFormPostRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.networkinterface.volley.UploadFileRequest;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppUpgradeDownloadRequest;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppForceUpgradeDetails;
import com.jalbebex.framework.service.cloudclient.applog.pojo.request.AppLogUploadRequest;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.AllDeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.CreateFileSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.CreateSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeleteEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeleteEventSummary;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttribute;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttributes;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceEventSummary;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceModel;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.MediaFile;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.RegistrationDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.Schedule;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SmartZoneRequest;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.StartAudioSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.StopAudioSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UpdateDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UploadDeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.VerifyDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.AvailableDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateSessionDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateTalkBackSessionDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeleteEventDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeleteEventSummaryDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceAttributeDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceCertificateResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDeleteStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceEventDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceEventSummaryResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceExistDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceFreeTrialDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceModelDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceReqStatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceSendCommandResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceStatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceTokenResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceWakeupResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.FileSessionDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.GetDeviceAttributeDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.MultipleDeviceDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.PublishCommandResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.RegisterDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.RegistrationDeviceDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SecureKeyDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SmartZoneResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.StatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.UploadDeviceEventStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.VerifyDeviceDetail;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.DownloadRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.MediaRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.UploadUrlRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.DownloadResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.DownloadedMediaResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.MediaResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.PreloadedMediaResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.UploadUrlResponse;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.DeviceModelResponse;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Obtained through getInstance, which keeps one instance per process until resetInstance clears
 * it. No method returns a value; each one queues a request and returns at once. Listener callbacks
 * therefore arrive later on whichever thread the request queue delivers on. The exception is the
 * publish polling outcome, which is posted to the main looper explicitly.
 */
public class DeviceManager {

    /**
     * Holds the singleton instance for DeviceManger.
     */
    private static DeviceManager mInstance;

    /**
     * The reference to the singleton NetworkManager. This library uses the
     * Volley to manage the http request and http response.
     */
    private NetworkManager mNetworkManager;

    /**
     * The reference to the Context
     */
    private Context mContext;

    /**
     * The reference to a Gson instance. The Gson class provides ability to
     * convert Java objects into their JSON representation.
     */
    private final Gson mGSON = new Gson();

    /**
     * The reference of http headers.
     */
    private Map<String, String> mHeaders;

    private static final String DEFAULT_HTTP_PORT = "80";

    /**
     * Initial socket timeout for command requests, local and cloud. With one retry and Volley's
     * default backoff multiplier of 1, the retry waits 5000 + 5000 × 1 = 10000 ms. A silent device
     * can therefore hold a command for about 15 s before the error listener fires.
     */
    private static final int SEND_COMMAND_TIMEOUT_MS = 5 * 1000;

    /**
     * Timeout for the event list and media list fetches. With one retry and a backoff multiplier
     * of 1, the second attempt gets 30000 + 30000 = 60000 ms, so a failing fetch can take about 90
     * s to report.
     */
    private static final int EVENT_FETCH_TIMEOUT_MS = 30*1000;

    /**
     * Creates an instance of this class and initializes the mNetworkManager
     * instance.
     *
     * @param context
     *            The context of application
     */
    private DeviceManager(Context context) {
        // Only the application context is kept, because the singleton outlives any Activity that
        // first asks for it.
        mContext = context.getApplicationContext();
        mNetworkManager = NetworkManager.getInstance(mContext);
        // A concurrent map, because the same instance is read and changed by every request method,
        // possibly from different threads. ConcurrentHashMap rejects null keys and values, so any
        // null entry in the configured headers would throw at putAll below.
        mHeaders = new ConcurrentHashMap<String, String>();

        // App-level headers are read from the SDK configuration once, here. putAll copies the
        // entries, so later changes to that configuration reach requests only after resetInstance
        // and a fresh getInstance.
        Map<String,String> httpHeaders =
        		AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
        // A missing configured header map is allowed; the shared map then holds only Content-Type.
        if(httpHeaders != null)
        	mHeaders.putAll(httpHeaders);

        // Put after the configured headers so the JSON content type always replaces any
        // Content-Type from configuration. The upload methods build their own map and do not use
        // this one.
        mHeaders.put("Content-Type","application/json; charset=UTF-8");
    }

    /**
     * This method is used to get the instance of DeviceManager class.
     *
     * @param context
     *            The android context
     */
    public static synchronized DeviceManager getInstance(Context context) {
        // Synchronized so two threads racing on the first call cannot build two instances. The
        // context argument is used only when the instance is created and is ignored on every later
        // call.
        if (mInstance == null) {
            mInstance = new DeviceManager(context);
        }
        return mInstance;
    }

    /**
     * This method is used to reset singleton instance
     */
    public void resetInstance() {
        // Only the static reference is cleared. Objects already holding this instance keep using
        // it, with its old header map. The next getInstance builds a new instance that rereads the
        // configured headers.
        mInstance = null;
    }

    /**
     * This method performs Registration process for new users.
     *
     * @param apiKey
     *            The api key of the application.
     * @param information
     *            The register object that contains the user information. The
     *            object will be serialized with gson library.
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void registerRequest(String apiKey, Register information,
            Response.Listener<RegisterDetails> successListner,
            Response.ErrorListener errListener) {
        // The API key travels as a query parameter. String.format renders a null key as the text
        // null, so the URL then ends in api_key=null.
        String url = Config.getApiServerUrl() + "/v1/devices/register.json"
                + String.format("?api_key=%s", apiKey);
        String jsonComponent = null;
        // If serialization throws, the error is only logged and jsonComponent stays null. The POST
        // then goes out with no body and with no Content-Length header.
        try {
            jsonComponent = mGSON.toJson(information);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        // Removed first so that a length left by an earlier call cannot describe this body. The
        // header is then set from the UTF-8 byte count rather than the character count. For
        // example, a body {"n":"é"} of 9 characters is sent with Content-Length 10.
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.getBytes(Charset.forName("UTF-8")).length);
        }

        // This is the POST form of GsonRequest, given the JSON body and the target class
        // RegisterDetails, which is the type the success listener receives.
        GsonRequest<RegisterDetails> gsonRequest = new GsonRequest<RegisterDetails>(
                Request.Method.POST, url, jsonComponent,
                RegisterDetails.class, mHeaders, successListner, errListener);
        // Queuing is the last step and is asynchronous, so the method returns before either
        // listener runs.
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method checks whether verification is required during registration
     * process.
     *
     * @param deviceVerifyInfo
     *            Verify device object that contains user information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void verifyDeviceRequest(VerifyDevice deviceVerifyInfo,
            Response.Listener<VerifyDeviceDetail> successListner,
            Response.ErrorListener errListener) {
        // With a null argument, this bare URL is requested with no query at all. Otherwise the URL
        // is replaced entirely, so the request goes to the users/me endpoint instead of
        // verify_devices.
        String url = Config.getApiServerUrl() +
                "/v1/devices/verify_devices.json";

        if (deviceVerifyInfo != null) {
            // The registration list is inserted through %s, that is, through its string form
            // exactly as it renders, with no further encoding.
            url = Config.getApiServerUrl() + "/v1/users/me.json"
                    + String.format("?api_key=%s",
                    deviceVerifyInfo.getAuthToken())
                    + String.format("&registration_ids=%s",
                    deviceVerifyInfo.getRegistrationList());
        }
        // Removed because this is a GET without a body; otherwise a length set by an earlier POST
        // on the shared map would go along with it.
        mHeaders.remove("Content-Length");
        GsonRequest<VerifyDeviceDetail> gsonRequest = new GsonRequest<VerifyDeviceDetail>(
                url, VerifyDeviceDetail.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This API gets the list of all the devices registered by the user.
     *
     * @param deviceInfo
     *            The http request object that contains the device information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void deviceOwnRequest(HubbleRequest deviceInfo,
            Response.Listener<MultipleDeviceDetails> successListner,
            Response.ErrorListener errListener) {
        // Without a request object, the device list is requested with no API key. With one, the
        // key is added as the only query parameter.
        String url = Config.getApiServerUrl() + "/v2/devices/";
        if (deviceInfo != null) {
            url = Config.getApiServerUrl() + "/v2/devices/"
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");

        GsonRequest<MultipleDeviceDetails> gsonRequest = new GsonRequest<MultipleDeviceDetails>(
                url, MultipleDeviceDetails.class, mHeaders,
                successListner, errListener);
        // Listing all devices gets 15 s and one retry. With the default backoff multiplier of 1,
        // the retry's timeout becomes 30 s, so a failure can take about 45 s to reach the error
        // listener.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(15),
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get details of a device that has been registered
     * by the user
     *
     * @param deviceRegisInfo
     *            The http request object that contains the device
     *            registration detail
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getDeviceRegistrationRequest(
            RegistrationDevice deviceRegisInfo,
            Response.Listener<RegistrationDeviceDetails> successListner,
            Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl()
                + "/v1/devices/registration_detail.json";
        // Both query parameters are added together, and only when the request object exists; a
        // null object sends the bare endpoint.
        if (deviceRegisInfo != null) {
            url += String.format("?api_key=%s",
                    deviceRegisInfo.getAuthToken())
                    + String.format("&device_address=%s",
                    deviceRegisInfo.getDeviceAddress());
        }
        // Like every GET here, it only clears Content-Length and sends the rest of the shared
        // headers unchanged.
        mHeaders.remove("Content-Length");
        GsonRequest<RegistrationDeviceDetails> gsonRequest = new GsonRequest<RegistrationDeviceDetails>(
                url, RegistrationDeviceDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Fetch the event for the registered device by performing https get
     * @param deviceEventInfo
     * @param successListner
     * @param errListener
     */
    public void getDeviceEventRequest(DeviceEvent deviceEventInfo,
                                      Response.Listener<DeviceEventDetail> successListner,
                                      Response.ErrorListener errListener) {
        // The %s is the registration ID placeholder. It is filled only when the request object is
        // non-null, so a null object sends a path that still contains the literal %s and has no
        // query.
        String url = Config.getApiServerUrl() + "/v2/devices/%s/events";
        if (deviceEventInfo != null) {
            url = String.format(url, deviceEventInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deviceEventInfo.getAuthToken());

            // Each optional filter is appended only when set, so the query order is fixed:
            // api_key, alerts, event_code, page, size, before_start_time, after_start_time,
            // profile_id, then the two boolean flags. Values go in through %s as they are.
            if (deviceEventInfo.getAlerts() != null) {
                url = url + String.format("&alerts=%s", deviceEventInfo.getAlerts());
            }

            if (deviceEventInfo.getEventCode() != null) {
                url += String.format("&event_code=%s",deviceEventInfo.getEventCode());
            }
            // Page and size are sent only when positive, so 0 leaves the choice to the server.
            // Locale.US keeps %d in ASCII digits whatever the device locale. For page 2 and size
            // 20, the query gains &page=2&size=20.
            if (deviceEventInfo.getPage() > 0) {
                url += String.format(Locale.US, "&page=%d", deviceEventInfo.getPage());
            }
            if (deviceEventInfo.getSize() > 0) {
                url += String.format(Locale.US, "&size=%d", deviceEventInfo.getSize());
            }
            if (deviceEventInfo.getBeforeStartTime() != null) {
                url = url + String.format("&before_start_time=%s", deviceEventInfo.getBeforeStartTime());
            }
            if (deviceEventInfo.getAfterStartTime() != null) {
                url = url + String.format("&after_start_time=%s", deviceEventInfo.getAfterStartTime());
            }
            if (deviceEventInfo.getProfileID() != null) {
                url += String.format(Locale.US, "&profile_id=%s", deviceEventInfo.getProfileID());
            }
            // These boolean flags are written only when true; false is expressed by leaving the
            // parameter out rather than by sending =false.
            if(deviceEventInfo.includeChildEvent()) {
                url += "&include_child_events=true";
            }
            if (deviceEventInfo.isEventDataRequired()) {
                url += "&is_event_data_required=true";
            }
        }
        mHeaders.remove("Content-Length");

        GsonRequest<DeviceEventDetail> gsonRequest = new GsonRequest<DeviceEventDetail>(
                url, DeviceEventDetail.class, mHeaders,
                successListner, errListener);
        // Event pages use the longer event timeout with a single retry, rather than the queue's
        // default policy.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(EVENT_FETCH_TIMEOUT_MS ,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Fetches events across devices rather than for one registration ID. Unlike the per-device
     * fetch, page is sent whenever it is 0 or more, so page 0 is sent explicitly and only a
     * negative page is dropped. A null request object sends a GET to the bare server base URL,
     * with no path.
     */
    public void getAllDeviceEventRequest(AllDeviceEvent allDeviceEvent,
                                      Response.Listener<DeviceEventDetail> successListner,
                                      Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl();
        if (allDeviceEvent != null) {
            url = url + "/v2/devices/events" + String.format("?api_key=%s",
                    allDeviceEvent.getAuthToken());

            if (allDeviceEvent.getAlerts() != null) {
                url = url + String.format("&alerts=%s", allDeviceEvent.getAlerts());
            }

            if (allDeviceEvent.getEventCode() != null) {
                url = url + String.format("&event_code=%s", allDeviceEvent.getEventCode());
            }
            if (allDeviceEvent.getPage() >= 0) {
                url += String.format(Locale.US, "&page=%d", allDeviceEvent.getPage());
            }
            if (allDeviceEvent.getSize() > 0) {
                url += String.format(Locale.US, "&size=%d", allDeviceEvent.getSize());
            }
            if (allDeviceEvent.getBeforeStartTime() != null) {
                url = url + String.format("&before_start_time=%s", allDeviceEvent.getBeforeStartTime());
            }
            if (allDeviceEvent.isEventDataRequired()) {
                url += "&is_event_data_required=true";
            }
            // Registration IDs and models are formatted with %s, so they are sent in their string
            // form without encoding.
            if(allDeviceEvent.getRegistrationIDs() != null) {
                url += String.format("&reg_ids=%s",allDeviceEvent.getRegistrationIDs());
            }
            // include goes only with models. When models is present, include is always sent, as
            // true or false, instead of being omitted when false like the other flags.
            if (allDeviceEvent.getDeviceModel() != null) {
                url += String.format("&models=%s", allDeviceEvent.getDeviceModel());
                if (allDeviceEvent.isIncludeDeviceModel()) {
                    url += "&include=true";
                } else {
                    url += "&include=false";
                }
            }
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceEventDetail> gsonRequest = new GsonRequest<DeviceEventDetail>(
                url, DeviceEventDetail.class, mHeaders,
                successListner, errListener);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(EVENT_FETCH_TIMEOUT_MS ,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Delete events of the registered device by performing https delete
     * @param deleteEventInfo
     * @param successListner
     * @param errListener
     */
    public void deleteDeviceEventRequest(DeleteEvent deleteEventInfo,
                                           Response.Listener<DeleteEventDetails> successListner,
                                           Response.ErrorListener errListener) {
        // Uses the same events path as the fetch, but with DELETE and no body; the events to
        // remove are named in the query.
        String url = Config.getApiServerUrl() + "/v2/devices/%s/events";
        if (deleteEventInfo != null) {
            url = String.format(url, deleteEventInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deleteEventInfo.getAuthToken());


            if (deleteEventInfo.getEventCode() != null) {
                // The value from getEventCode is sent under the parameter name event_ids,
                // formatted as given by %s.
                url += String.format(Locale.US, "&event_ids=%s",deleteEventInfo.getEventCode());
            }
            // Written only when true, and then formatted from the boolean itself, which always
            // gives &delete_child_events=true.
            if(deleteEventInfo.isDeleteChildEvents()) {
                url += String.format(Locale.US, "&delete_child_events=%s", deleteEventInfo.isDeleteChildEvents());
            }
        }
        mHeaders.remove("Content-Length");

        // The body is null, so no Content-Length is set, which matches the removal just above.
        GsonRequest<DeleteEventDetails> gsonRequest = new GsonRequest<DeleteEventDetails>(Request.Method.DELETE,
                url,null, DeleteEventDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get a registered device details
     *
     * @param deviceInfo
     *            The http request object that contains the device
     *            information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getDeviceDetailsRequest(DeviceID deviceInfo,
            Response.Listener<DeviceDetail> successListner,
            Response.ErrorListener errListener) {
        // getDeviceDetailsRequest and deleteDeviceRequest build this same .json path; only the
        // HTTP method decides which operation the server performs.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String
                    .format("?api_key=%s",
                            deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceDetail> gsonRequest = new GsonRequest<DeviceDetail>(
                url, DeviceDetail.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get a registered device Free Trail details
     *
     * @param deviceInfo
     *            The http request object that contains the device
     *            information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getFreeTrailDetailsRequest(DeviceID deviceInfo,
                                           Response.Listener<DeviceFreeTrialDetails> successListner,
                                           Response.ErrorListener errListener) {
        // This URL is the same one enableFreeTrialRequest posts to. This call reads it with a GET
        // and no body.
        String url = Config.getApiServerUrl() + "/v1/devices/%s/free_trial.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceFreeTrialDetails> gsonRequest = new GsonRequest<DeviceFreeTrialDetails>(
                url, DeviceFreeTrialDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to Enable a registered free trail
     *
     * @param deviceInfo
     *            The http request object that contains the device
     *            information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void enableFreeTrialRequest(DeviceID deviceInfo,
                                        Response.Listener<DeviceFreeTrialDetails> successListner,
                                        Response.ErrorListener errListener) {
        // Identical URL to the free-trial read; the difference is the POST method and the
        // serialized DeviceID sent as the body.
        String url = Config.getApiServerUrl() + "/v1/devices/%s/free_trial.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            // Here Content-Length is taken from String.length(), the number of UTF-16 chars in the
            // JSON, as in most POST methods below. registerRequest, updateDeviceRequest and the
            // smart-zone methods count UTF-8 bytes instead.
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<DeviceFreeTrialDetails> gsonRequest = new GsonRequest<DeviceFreeTrialDetails>(
                Request.Method.POST, url, jsonComponent, DeviceFreeTrialDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method sends a command to hubble device through the cloud. If the
     * device IP is known and a local request is asked for, the command is
     * sent over LAN in http method. If not, it will send through cloud.
     *
     * @param sendCommand
     *            The command object that contains command details. For Http this
     *            command value will be appended to URL
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void sendCommandRequest(final SendCommand sendCommand,
            final Response.Listener<SendCommandDetails> successListner,
            Response.ErrorListener errListener) {
        // The three-argument form always takes the cloud path, because it passes isLocal as false.
        sendCommandRequest(sendCommand, successListner, errListener, false);
    }

    /**
     * The LAN route is chosen only when the command is non-null, its device IP is known and
     * isLocal is true; otherwise the command goes to the cloud send_command endpoint. A null
     * command skips the token check and reaches the cloud branch. There the URL stays unformatted
     * and Gson serializes the null command as the text null.
     */
    public void sendCommandRequest(final SendCommand sendCommand,
                                   final Response.Listener<SendCommandDetails> successListner,
                                   Response.ErrorListener errListener, boolean isLocal) {
        // A null or empty token is handled as an expired session. The broadcast goes out first,
        // then the error listener is called synchronously on the caller's thread with
        // auth_key_is_null, and nothing is queued.
        if (sendCommand != null && TextUtils.isEmpty(sendCommand.getAuthToken())) {
            HubbleLog.d("apiKey=null in send command");
            sendSessionTimeout();
            errListener.onErrorResponse(new VolleyError("auth_key_is_null"));
            return;
        }
        if (sendCommand != null && sendCommand.getDeviceIP() != null && isLocal) {
            // The shared map is cleared of Content-Length and then copied. The Authorization
            // header added below therefore lives only in this request's map and never reaches
            // cloud requests that reuse mHeaders.
            mHeaders.remove("Content-Length");
            Map<String, String> headers;

            headers = new HashMap<String, String>();
            headers.putAll(mHeaders);
            // Basic authentication with the device's own user and password. For example, user a
            // and password b give a:b. NO_WRAP encodes that as YTpi with no trailing newline, so
            // the header is Authorization: Basic YTpi. If encoding throws, the request is still
            // sent, just without Authorization.
            String authString = String.format("%s:%s",
                    sendCommand.getDeviceAuthUser(),sendCommand.getDevicePassword());
            try {
                String authStringEnc = Base64.encodeToString(
                        authString.getBytes("UTF-8"), Base64.NO_WRAP);
                headers.put("Authorization", String.format(Locale.US,
                        "Basic %s", authStringEnc));
            } catch (Exception e) {
                HubbleLog.e(e.getMessage());
            }

            String url = String.format("%1$s%2$s%3$s%4$s", "http://", sendCommand
                    .getDeviceIP() + ":" + DEFAULT_HTTP_PORT,
                    "/?action=command&command=", sendCommand.getCommand());
            // The device answers with plain text. This listener wraps it in the same
            // SendCommandDetails shape the cloud path returns. Both the outer status and the
            // command response code are set to 200, because this string listener only runs on a
            // successful reply, which carries no status of its own.
            HttpLocalRequest volleyRequest = new HttpLocalRequest(
                    url, headers, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                	DeviceSendCommandResponse deviceResponse = new DeviceSendCommandResponse();
                	deviceResponse.setBody(response);
                	deviceResponse.setCommandResponseCode(200);
                	deviceResponse.setSentCommand(sendCommand.getCommand());
                	
                	SendCommandDetails detail = new SendCommandDetails();
                	detail.setStatus(200);
                	// SendCommandResponse is an inner class, so it has to be created through an
                	// existing SendCommandDetails instance with detail.new.
                	SendCommandDetails.SendCommandResponse command = 
                			detail.new SendCommandResponse();
                	command.setDeviceCommandResponse(deviceResponse);
                	detail.setSendCommandResponse(command);

                    HubbleLog.d(detail.toString());
                    successListner.onResponse(detail);
                }

            }, errListener);
            // Local and cloud commands share the 5 s timeout with one retry, so a wrong LAN IP
            // fails within roughly 15 s.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(SEND_COMMAND_TIMEOUT_MS,
                    1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mNetworkManager.getRequestQueue().add(volleyRequest);
        } else {
            String url = Config.getApiServerUrl()
                    + "/v1/devices/%s/send_command.json";
            // The guard above already returns for a non-null command whose token is null or empty.
            // This condition therefore only lets a non-null command format the URL.
            if (sendCommand != null && sendCommand.getAuthToken() != null) {
                url = String.format(url, sendCommand.getRegistrationID())
                        + String.format("?api_key=%s",
                        sendCommand.getAuthToken());
            }
            String jsonComponent = null;
            try {
                jsonComponent = mGSON.toJson(sendCommand);
            } catch (Exception e) {
                HubbleLog.e(e.getMessage());
            }
            mHeaders.remove("Content-Length");
            if (jsonComponent == null) {
            } else {
                mHeaders.put("Content-Length", "" + jsonComponent.length());
            }

            GsonRequest<SendCommandDetails> gsonRequest = new GsonRequest<SendCommandDetails>(
                    Request.Method.POST, url, jsonComponent,
                    SendCommandDetails.class, mHeaders, successListner,
                    errListener);
    	    gsonRequest.setRetryPolicy(new DefaultRetryPolicy(SEND_COMMAND_TIMEOUT_MS,
    	    		1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Announces an expired session to the rest of the app through a broadcast with a fixed action
     * string and an ignore_error extra set to auth_key_is_null. The Application that sends it is
     * looked up by reflection at call time, not taken from mContext. Each of the four reflective
     * exceptions is only printed.
     */
    private void sendSessionTimeout() {
        Intent intent = new Intent("com.jalbebex.receivers.SessionExpireReceiver");
        intent.putExtra("ignore_error","auth_key_is_null");
        Application application = null;
        try {
            // Obtain the running Application without holding a reference to it
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null,(Object[])null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        application.sendBroadcast(intent);
    }

    /**
     * This method publishes a command to hubble device. If the device IP is
     * known and a local request is asked for, the command is sent over LAN in
     * http method. If not, it is published through the cloud and the job
     * status is polled until it completes or times out.
     *
     * @param sendCommand
     *            The command object that contains command details. For Http this
     *            command value will be appended to URL
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void publishCommandRequest(final PublishCommand sendCommand,
            final Response.Listener<JobStatusResponse> successListner,
            final Response.ErrorListener errListener) {
        // The short form always publishes through the cloud and then polls for the job result.
        publishCommandRequest(sendCommand, successListner, errListener, false);

    }

    /**
     * The local branch mirrors sendCommandRequest, but adds Connection: Close and sends
     * getCommandString(). The cloud branch works in two phases: a POST to publish_command, then
     * polling getJobStatus until a final answer, an error or the deadline. Each path is built to
     * report one outcome to the caller's listeners.
     */
    public void publishCommandRequest(final PublishCommand sendCommand,
                                      final Response.Listener<JobStatusResponse> successListner,
                                      final Response.ErrorListener errListener, boolean isLocal) {
        // Same expired-session handling as sendCommandRequest: broadcast, then a synchronous
        // error, and nothing is queued.
        if (sendCommand != null
                && TextUtils.isEmpty(sendCommand.getAuthToken())) {
            HubbleLog.d("apiKey=null in publish command");
            sendSessionTimeout();
            errListener.onErrorResponse(new VolleyError("auth_key_is_null"));
            return;
        }
        if (sendCommand != null && sendCommand.getDeviceIP() != null && isLocal) {
        	mHeaders.remove("Content-Length");
        	Map<String, String> headers;

            headers = new HashMap<String, String>();
            headers.putAll(mHeaders);
            // Connection: Close asks the device to drop the socket after replying, so no
            // kept-alive LAN connection stays open between commands.
            headers.put("Connection", "Close");
            String authString = String.format("%s:%s",
                    sendCommand.getDeviceAuthUser(),sendCommand.getDevicePassword());
            try {
            	String authStringEnc = Base64.encodeToString(
            			authString.getBytes("UTF-8"), Base64.NO_WRAP);
            	headers.put("Authorization", String.format(Locale.US,
            					"Basic %s", authStringEnc));
        	} catch (Exception e) {
        		HubbleLog.e(e.getMessage());
        	}

        	String url = String.format("%1$s%2$s%3$s%4$s", "http://", sendCommand
        			.getDeviceIP() + ":" + DEFAULT_HTTP_PORT,
            		"/?action=command&command=", sendCommand.getCommandString());
        	HttpLocalRequest volleyRequest = new HttpLocalRequest(
            		url, headers, new Response.Listener<String>() {

        		@Override
        		public void onResponse(String response) {
        			// The raw device text becomes output.responseMessage inside a
        			// JobStatusResponse, with the status string "200". Local and cloud publishing
        			// thus hand the caller the same type.
        			JobStatusResponse  jobStatusResponse = new JobStatusResponse();
        			// Data and Output are inner classes of JobStatusResponse, so each is created
        			// through the jobStatusResponse instance.
        			JobStatusResponse.Data data = jobStatusResponse.new 
        					Data();
        			data.setStatus(String.valueOf(200));
        			JobStatusResponse.Output output = jobStatusResponse.new Output();
        			output.setResponseMessage(response);
        			data.setOutput(output);
        			jobStatusResponse.setData(data);

                    HubbleLog.d(response);
        			successListner.onResponse(jobStatusResponse);
        		}

            }, errListener);
        	volleyRequest.setRetryPolicy(new DefaultRetryPolicy(SEND_COMMAND_TIMEOUT_MS, 1,
        			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        	mNetworkManager.getRequestQueue().add(volleyRequest);
        } else {
        	String url = Config.getApiServerUrl()
            		+ "/v1/devices/%s/publish_command.json";
        	// Only a non-null command is checked here; its token is already known to be non-empty
        	// because of the early return above.
        	if (sendCommand != null) {
        		url = String.format(url, sendCommand.getRegistrationID())
            			+ String.format("?api_key=%s",
            					sendCommand.getAuthToken());
        	}
            String jsonComponent = null;
        	try {
        		jsonComponent = mGSON.toJson(sendCommand);
        	} catch (Exception e) {
        		HubbleLog.e(e.getMessage());
        	}
        	mHeaders.remove("Content-Length");
        	if (jsonComponent == null) {
        	} else {
        		mHeaders.put("Content-Length", "" + jsonComponent.length());
        	}
        	// HeaderGsonRequest is used because its reply exposes a response status through
        	// getResponse().getStatus(), which decides below whether polling starts.
        	HeaderGsonRequest<PublishCommandResponse> gsonRequest = 
        			new HeaderGsonRequest<PublishCommandResponse>(
        					Request.Method.POST, url, jsonComponent,
        					PublishCommandResponse.class, mHeaders,
        					new Response.Listener<PublishCommandResponse>() {

        						@Override
                                public void onResponse(final PublishCommandResponse publishResponse) {
        							// The 20000 ms window is measured from when the publish reply
        							// arrives, not from when the command was sent.
        							final long jobPollTimeout=20000;
        							final long CMD_SEND_TIMEOUT = System
        									.currentTimeMillis() + jobPollTimeout;
        							// Shared by the polling loop, every status callback and the
        							// timeout step. Each of them claims it with compareAndSet
        							// before delivering, so only the first one reaches the caller.
        							// A late answer after a timeout, or answers to overlapping
        							// polls, are dropped.
        							final AtomicBoolean jobFinished = new AtomicBoolean(false);
        							// Only 202 starts polling. Any other status goes straight to
        							// the error listener as publish command failed.
        							if(publishResponse.getResponse().getStatus() == 202) {
        								// Accepted: poll the job status until done or timed out
        								new Thread(new Runnable() {

        									@Override
        									public void run() {
        										// The handler is created inside the thread but bound
        										// to the main looper. Every outcome from polling is
        										// therefore delivered on the main thread, whichever
        										// thread Volley uses for the status callbacks.
        										final Handler uiHandler = new Handler(Looper.getMainLooper());
        										// Each pass queues one status request without
        										// waiting for its answer, then sleeps 3 s. In a 20 s
        										// window that gives polls at about 0, 3, 6, 9, 12,
        										// 15 and 18 s, seven in all. The loop then ends near
        										// 21 s if nothing has finished.
        										while (System
        										  .currentTimeMillis() < CMD_SEND_TIMEOUT
        										  && !jobFinished.get()) {
                                                    // Answers to several queued polls may overlap;
                                                    // jobFinished keeps only the first decisive one.
                                                    getJobStatus(publishResponse.getJobId(),sendCommand.getAuthToken(), new Response.Listener<JobStatusResponse>() {

        												@Override
        												public void onResponse(final JobStatusResponse jobStatusResponse) {

        													// A status of 200 means the job is done and its
        													// response is passed on. A status of 202 leaves the
        													// flag unset, so the next pass polls again. Anything
        													// else ends polling with get job status failed.
        													if(jobStatusResponse.getStatus() == 200) {

        													    if (jobFinished.compareAndSet(false, true)) {
                                                                    uiHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            successListner.onResponse(jobStatusResponse);
                                                                        }
                                                                    });
                                                                }
        														// This return only leaves the callback. The loop
        														// notices completion through jobFinished on its next
        														// check, after the current sleep.
        														return;
        													} else if(jobStatusResponse.getStatus() == 202) {
                                                                // Job still running, keep polling
                                                            } else {
                                                                if (jobFinished.compareAndSet(false, true)) {
                                                                    uiHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            errListener.onErrorResponse(new VolleyError("get job status failed"));
                                                                        }
                                                                    });
                                                                }
															}
        												}
        											}, new Response.ErrorListener() {

														@Override
														public void onErrorResponse(final VolleyError error) {

											                // A transport error on any single poll ends the
											                // whole job with that error, instead of waiting for
											                // the next pass.
											                if (jobFinished.compareAndSet(false, true)) {
                                                                HubbleLog.d("Job status onError");
                                                                uiHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        errListener.onErrorResponse(error);
                                                                    }
                                                                });
                                                            }
														}
                                                    });
        										  
        										  // The pause between polls. An interruption is only
        										  // logged, and the loop then goes on to its next
        										  // check at once.
        										  try{
        											  Thread.sleep(3000);
        											  }catch (Exception ex) {
                                                         HubbleLog.e("Exception in thread sleep in publish command");
        						              }
        									}
                                            // Reached once the deadline has passed or a callback
                                            // has already finished. In the second case
                                            // compareAndSet fails, so the timeout error is
                                            // reported only when no answer has been delivered.
                                            if (jobFinished.compareAndSet(false, true)) {
                                                HubbleLog.d("Timeout in publish command");
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        errListener.onErrorResponse(new VolleyError("publish command job timeout"));
                                                    }
                                                });
                                            }
        								}
        								
        							}).start();
        						} else {
                                    // A non-202 publish reply is reported at once on the current
                                    // callback thread, not through the main-thread handler.
                                    HubbleLog.d("publish command failed..response:" + publishResponse.getResponse().getStatus());
                                    errListener.onErrorResponse(new VolleyError("publish command failed"));
                                }
        					}
                        },
					
						new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								// Volley's own error is replaced by a new VolleyError with the
								// fixed text publish command failed. This is the same text as for
								// a non-202 reply, so both cases carry the same message.
								Log.d("publish", "publish command error");
                                HubbleLog.d("publish command error");
                                errListener.onErrorResponse(new VolleyError("publish command failed"));
							}
						});
        	// Only the publish POST gets the command timeout; each status poll is queued by
        	// getJobStatus without a retry policy of its own.
        	gsonRequest.setRetryPolicy(new DefaultRetryPolicy(SEND_COMMAND_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        	mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Create session for different actions in same device that has return the
     * session values for each action mentioned.
     *
     * @param sessionInfo
     *            The http request object that contains the session
     *            information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void createSessionRequest(CreateSession sessionInfo,
            Response.Listener<CreateSessionDetail> successListner,
            Response.ErrorListener errListener) {
        // Session creation uses the v5 path and, like publishing, a HeaderGsonRequest. A null
        // sessionInfo leaves %s in the path and sends the text null as the body.
        String url = Config.getApiServerUrl()
                + "/v5/devices/%s/create_session";
        if (sessionInfo != null) {
            url = String.format(url, sessionInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    sessionInfo.getAuthToken());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(sessionInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        // The registration ID and key are in the URL, and the whole serialized CreateSession is
        // also sent as the POST body.
        HeaderGsonRequest<CreateSessionDetail> gsonRequest = new HeaderGsonRequest<CreateSessionDetail>(
                Request.Method.POST, url, jsonComponent,
                CreateSessionDetail.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to delete an already registered device
     *
     * @param deviceInfo
     *            The http request object that contains device information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void deleteDeviceRequest(DeviceID deviceInfo,
            Response.Listener<DeviceDeleteStatus> successListner,
            Response.ErrorListener errListener) {
        // Same path as getDeviceDetailsRequest; only the DELETE method passed to GsonRequest below
        // makes this a removal.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceDeleteStatus> gsonRequest = new GsonRequest<DeviceDeleteStatus>(
                Request.Method.DELETE, url, null, DeviceDeleteStatus.class,
                mHeaders, successListner, errListener);
        // Device deletion gets the longest cloud timeout: 60 s with one retry, which the default
        // backoff multiplier of 1 turns into 120 s for the retry.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to update device details of a already registered
     * device
     *
     * @param deviceInfo
     *            The http request object that contains device information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void updateDeviceRequest(UpdateDevice deviceInfo,
            Response.Listener<DeviceDetail> successListner,
            Response.ErrorListener errListener) {
        // No api_key is added to this URL; only the registration ID is formatted into the path.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/basic.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID());
        }
        String jsonComponent = null;
        // The registration ID is cleared on the caller's object once it is in the URL, so Gson,
        // which skips null fields by default, leaves it out of the body. The caller's UpdateDevice
        // is changed as a side effect. The argument must not be null, because this line runs
        // unconditionally.
        deviceInfo.setRegistrationID(null);
        try {
            jsonComponent = mGSON.toJson(deviceInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            // Counted in UTF-8 bytes, so a device name with non-ASCII letters still gets a length
            // that matches the bytes sent.
            mHeaders.put("Content-Length", "" + jsonComponent.getBytes(Charset.forName("UTF-8")).length);
        }
        GsonRequest<DeviceDetail> gsonRequest = new GsonRequest<DeviceDetail>(
                Request.Method.POST, url, jsonComponent, DeviceDetail.class,
                mHeaders, successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to check whether the device already registered or
     * not. If already present then user can use this device or else we need to
     * do the registration of that device.
     *
     * @param deviceInfo
     *            The http request object that contains device id info
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void checkDeviceAvailableRequest(DeviceID deviceInfo,
            Response.Listener<AvailableDetails> successListner,
            Response.ErrorListener errListener) {
        // Availability is checked with a POST. The registration ID and key are in the URL, and the
        // serialized DeviceID is sent as the body as well.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/is_available.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        // The POST form with a body, unlike the similar existence and status checks below, which
        // are plain GETs.
        GsonRequest<AvailableDetails> gsonRequest = new GsonRequest<AvailableDetails>(
                Request.Method.POST, url, jsonComponent,
                AvailableDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get the secure key of the device
     *
     * @param deviceInfo
     *            The http request object that contains device id information to
     *            whom the request is being sent
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getSecureKeyRequest(DeviceID deviceInfo,
            Response.Listener<SecureKeyDetails> successListner,
            Response.ErrorListener errListener) {
        // No api_key is placed in this URL; the serialized DeviceID sent as the POST body is the
        // only other data the server receives.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/secure_key.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<SecureKeyDetails> gsonRequest = new GsonRequest<SecureKeyDetails>(
                Request.Method.POST, url, jsonComponent,
                SecureKeyDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method check whether the deleted device is exist or not.
     *
     * @param deviceInfo
     *            The http request object that contains device id information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void checkDeviceExistRequest(DeviceID deviceInfo,
            Response.Listener<DeviceExistDetails> successListner,
            Response.ErrorListener errListener) {
        // A GET with the key in the query, so no body length is involved.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/check_exist.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceExistDetails> gsonRequest = new GsonRequest<DeviceExistDetails>(
                url, DeviceExistDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to check the status of the hubble device
     *
     * @param deviceInfo
     *            The http request object that contain device id detail
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void checkDeviceStatusRequest(DeviceID deviceInfo,
            Response.Listener<DeviceStatusDetails> successListner,
            Response.ErrorListener errListener) {
        // Same shape as the existence check: registration ID in the path, key in the query, GET
        // with no body.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/check_status.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceStatusDetails> gsonRequest = new GsonRequest<DeviceStatusDetails>(
                url, DeviceStatusDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to initiate talk back session
     *
     * @param deviceInfo
     *            The http request object that contains device information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void createTalkbackSessionRequest(DeviceID deviceInfo,
            Response.Listener<CreateTalkBackSessionDetails> successListner,
            Response.ErrorListener errListener) {
        // Only the path is formatted. As with the secure-key call, no key is put in the URL and
        // the serialized DeviceID is the body.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/create_talkback_session.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<CreateTalkBackSessionDetails> gsonRequest = new GsonRequest<CreateTalkBackSessionDetails>(
                Request.Method.POST, url, jsonComponent,
                CreateTalkBackSessionDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to start audio session
     *
     * @param sendCommand
     *            The command object that contain command information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void startAudioSessionRequest(StartAudioSession sendCommand,
            Response.Listener<SendCommandDetails> successListner,
            Response.ErrorListener errListener) {
        // Neither a registration ID nor a key is placed in this URL, so everything the server
        // receives comes from the serialized StartAudioSession.
        String url = Config.getApiServerUrl()
                + "/v1/devices/start_audio_session.json";
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(sendCommand);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<SendCommandDetails> gsonRequest = new GsonRequest<SendCommandDetails>(
                Request.Method.POST, url, jsonComponent,
                SendCommandDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to stop audio session
     *
     * @param sendCommand
     *            The command object that contain command information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void stopAudioSessionRequest(StopAudioSession sendCommand,
            Response.Listener<SendCommandDetails> successListner,
            Response.ErrorListener errListener) {
        // Counterpart of the start call, with the same body-only pattern and the same reply type.
        String url = Config.getApiServerUrl()
                + "/v1/devices/stop_audio_session.json";
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(sendCommand);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<SendCommandDetails> gsonRequest = new GsonRequest<SendCommandDetails>(
                Request.Method.POST, url, jsonComponent,
                SendCommandDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to start file transfer session between server and
     * device. It initiates create session and gets back the session value to
     * start file transfer.
     *
     * @param sendCommand
     *            The command object that contains session information
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void createFileSessionRequest(CreateFileSession sendCommand,
            Response.Listener<FileSessionDetails> successListner,
            Response.ErrorListener errListener) {
        // Only the registration ID is formatted into the path. A null command leaves %s in it, and
        // the body becomes the text null.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/create_file_session.json";
        if (sendCommand != null) {
            url = String.format(url, sendCommand.getRegistrationID());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(sendCommand);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<FileSessionDetails> gsonRequest = new GsonRequest<FileSessionDetails>(
                Request.Method.POST, url, jsonComponent,
                FileSessionDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to schedule periodic tasks for the registered device
     *
     * @param scheduleInfo
     *            The object which has scheduling details
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void setDeviceSchedule(Schedule scheduleInfo,
            Response.Listener<DeviceReqStatusDetails> successListner,
            Response.ErrorListener errListener) {
        // The URL names no device and no key, so anything that identifies the device must come
        // from the serialized Schedule.
        String url = Config.getApiServerUrl()
                + "/v1/devices/schedule.json";
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(scheduleInfo);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<DeviceReqStatusDetails> gsonRequest = new GsonRequest<DeviceReqStatusDetails>(
                Request.Method.POST, url, jsonComponent,
                DeviceReqStatusDetails.class, mHeaders, successListner,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get the scheduled tasks for a registered devices
     *
     * @param deviceInfo
     *            The http request object that contain device registration ID
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getDeviceSchedule(DeviceID deviceInfo,
            Response.Listener<DeviceReqStatusDetails> successListner,
            Response.ErrorListener errListener) {
        // Reads back schedules with a GET on the device's own schedule path, unlike the shared
        // path the setter posts to.
        String url = Config.getApiServerUrl()
                + "/v1/devices/%s/schedule.json";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getRegistrationID())
                    + String.format("?api_key=%s",
                    deviceInfo.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceReqStatusDetails> gsonRequest = new GsonRequest<DeviceReqStatusDetails>(
                url, DeviceReqStatusDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get the server certificate
     * @param deviceInfo
     * @param successListner
     * @param errListener
     */
    public void getDeviceCertificate(DeviceID deviceInfo,
                               Response.Listener<DeviceCertificateResponse> successListner,
                               Response.ErrorListener errListener) {
        // The key and the registration ID sit in the query template itself, in that order, and the
        // format arguments follow the same order. A null DeviceID leaves both %s placeholders in
        // the URL.
        String url =  Config.getApiServerUrl()
                +"/v1/devices/certificates.json?api_key=%s&registration_id=%s";
        if (deviceInfo != null) {
            url = String.format(url, deviceInfo.getAuthToken(),deviceInfo.getRegistrationID());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceCertificateResponse> gsonRequest =
                new GsonRequest<DeviceCertificateResponse>(url, DeviceCertificateResponse.class,
                        mHeaders, successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Sends registration_id and api_key as multipart form fields instead of a query string. The
     * shared header map is not handed to this request, so this call does not pass the JSON
     * Content-Type or the configured headers. The argument must not be null, because its getters
     * are called unconditionally.
     */
    public void wakeupDevice(DeviceID deviceInfo,
                                    Response.Listener<DeviceWakeupResponse> successListner,
                                    Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl()
                + "/v1/devices/wakeup";
        Map<String,String> map = new HashMap<>();
        // Both form fields come from the DeviceID; a null token is stored in the map as a null
        // value.
        map.put("registration_id", deviceInfo.getRegistrationID());
        map.put("api_key",deviceInfo.getAuthToken());
        MultiPartFormPostRequest<DeviceWakeupResponse> request = new MultiPartFormPostRequest<DeviceWakeupResponse>(url,map, DeviceWakeupResponse.class, successListner, errListener);
        // Only tidies the shared map for later calls, since this request was built without it.
        mHeaders.remove("Content-Length");
        mNetworkManager.getRequestQueue().add(request);
    }

    /**
     * Authenticates with a device token in the query instead of an API key. With a null token no
     * path is appended at all, and the POST goes to the bare server base URL.
     */
    public void uploadDeviceEvent(String deviceToken,UploadDeviceEvent uploadDevicePayload,
                                  Response.Listener<UploadDeviceEventStatus> successListener,
                                  Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl();
        // The token is inserted through %s without encoding.
        if (deviceToken != null) {
            url += String.format("/v2/devices/events?device_token=%s", deviceToken);
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(uploadDevicePayload);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<UploadDeviceEventStatus> gsonRequest = new GsonRequest<UploadDeviceEventStatus>(
                Request.Method.POST, url, jsonComponent, UploadDeviceEventStatus.class,
                mHeaders, successListener, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get security token.
     * security token is used for uploading device event
     * @param deviceInfo
     * @param successListener
     * @param errListener
     */
    public void getDeviceAuthToken(DeviceID deviceInfo,
                                   Response.Listener<DeviceTokenResponse> successListener,
                                   Response.ErrorListener errListener) {
        // The token request needs both the key and the registration ID. A null DeviceID sends a
        // GET to the bare base URL.
        String url = Config.getApiServerUrl();
        if (deviceInfo != null) {
            url += String.format("/v1/devices/get_device_token?api_key=%s&registration_id=%s",
                    deviceInfo.getAuthToken(), deviceInfo.getRegistrationID());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceTokenResponse> gsonRequest = new GsonRequest<DeviceTokenResponse>(url, DeviceTokenResponse.class, mHeaders,
                successListener, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to set device BMS settings.
     * @param deviceToken device token obtained through getDeviceAuthToken
     * @param settings settings to update device BMS settings
     * @param successListener
     * @param errListener
     */
    public void updateDeviceSettings(String deviceToken, HashMap<String,String> settings,
                                     Response.Listener<String> successListener,
                                     Response.ErrorListener errListener) {
        // The settings change is a GET that carries everything in the query. The query holds the
        // fixed action and command, the device token, then one &key=value pair per map entry. For
        // settings {a=1} the URL ends in &auth_token=<token>&a=1. settings must not be null,
        // because the loop below iterates it unconditionally.
        String url = Config.getApiServerUrl();
        if (deviceToken != null) {
            url += String.format("/BMS/cameraservice?action=command&command=set_camera_setting&auth_token=%s", deviceToken);
        }
        // HashMap iteration order is unspecified, so the order of the appended pairs can differ
        // between calls. Keys and values are inserted as given, without encoding.
        for (Map.Entry<String, String> entry :
                settings.entrySet()) {
            url += String.format("&%s=%s", entry.getKey(), entry.getValue());
        }
        // A plain StringRequest is used, so the shared header map is not sent and the raw response
        // text goes to the listener.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                successListener, errListener);
        mNetworkManager.getRequestQueue().add(stringRequest);
    }

    /**
     * This method is used to fetch device BMS settings.
     * @param deviceToken device token obtained through getDeviceAuthToken
     * @param successListener
     * @param errListener
     */
    public void getDeviceSettings(String deviceToken,Response.Listener<String> successListener,
                                      Response.ErrorListener errListener) {
        // Same endpoint as the update, with get_camera_setting and no extra pairs. The reply is
        // again handed over as raw text, with no shared headers.
        String url = Config.getApiServerUrl();
        if (deviceToken != null) {
            url += String.format("/BMS/cameraservice?action=command&command=get_camera_setting&auth_token=%s", deviceToken);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                successListener, errListener);
        mNetworkManager.getRequestQueue().add(stringRequest);
    }

    /**
     * A GET with the key and registration ID in the query; a null request sends the bare status
     * path. Locale.US has no effect here, because both values are formatted with %s.
     */
    public void deviceStatus(DeviceStatus deviceStatusReq,
                                  Response.Listener<StatusDetails> successListener,
                                  Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl() + "/v1/devices/status";
        if (deviceStatusReq != null) {
            url += String.format(Locale.US, "?api_key=%s&registration_id=%s", deviceStatusReq.getAuthToken(),
                    deviceStatusReq.getRegistrationID());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<StatusDetails> gsonRequest = new GsonRequest<StatusDetails>(url, StatusDetails.class, mHeaders,
                successListener, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * A null argument does nothing: no request is queued and neither listener is called. Otherwise
     * the model ID goes in the path and the key in the query.
     */
    public void getDeviceModelDetail(DeviceModel deviceModeldetail,Response.Listener<DeviceModelDetails> successListner,
                              Response.ErrorListener errListener) {
        if (deviceModeldetail != null) {
            String url = Config.getApiServerUrl() +
                    String.format("/v1/device_models/%s", deviceModeldetail.getDeviceModelID()) +
                    String.format("?api_key=%s",deviceModeldetail.getAuthToken());
            mHeaders.remove("Content-Length");
            GsonRequest<DeviceModelDetails> gsonRequest = new GsonRequest<DeviceModelDetails>(
                    url, DeviceModelDetails.class, mHeaders,
                    successListner, errListener);
            mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Used by the publish polling loop as well as directly. A null jobId leaves %s in the path and
     * omits the key altogether, since the key is only appended inside the same branch.
     */
    public void getJobStatus(String jobId,String apiKey,Response.Listener<JobStatusResponse> successListner,
                             Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl()+"/v1/jobs/%s";
        if(jobId !=null) {
            url = String.format(url,jobId) + String.format("?api_key=%s", apiKey);
        }
        mHeaders.remove("Content-Length");
        // This GsonRequest constructor receives no header map, so the shared headers are not
        // passed to it. The Content-Length removal above only affects later calls.
        GsonRequest<JobStatusResponse> gsonRequest = new GsonRequest<JobStatusResponse>(
                url,JobStatusResponse.class,successListner,errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Posts one attribute to the device's attribute path. With a null object the URL is the bare
     * base URL, and Gson turns null into the four-character text null, so Content-Length becomes
     * 4.
     */
    public void updateDeviceAttribute(DeviceAttribute deviceAttribute, Response.Listener<DeviceAttributeDetails> successListener,
                                      Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl();
        if (deviceAttribute != null) {
            url += String.format("/v1/devices/%s/attribute", deviceAttribute.getRegistrationID()) +
            String.format("?api_key=%s", deviceAttribute.getAuthToken());
        }
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceAttribute);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        // Set from the character count of the JSON text, as in most POSTs here.
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }

        GsonRequest<DeviceAttributeDetails> gsonRequest = new GsonRequest<DeviceAttributeDetails>(
                Request.Method.POST, url, jsonComponent, DeviceAttributeDetails.class,
                mHeaders, successListener, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Reads attributes from the same path that updateDeviceAttribute posts to; only the HTTP
     * method differs.
     */
    public void getDeviceAttribute(DeviceID deviceID, Response.Listener<GetDeviceAttributeDetails> successListener,
                                      Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl();
        if (deviceID != null) {
            url += String.format("/v1/devices/%s/attribute", deviceID.getRegistrationID()) +
                    String.format("?api_key=%s", deviceID.getAuthToken());
        }
        mHeaders.remove("Content-Length");
        GsonRequest<GetDeviceAttributeDetails> gsonRequest =
                new GsonRequest<GetDeviceAttributeDetails>(url, GetDeviceAttributeDetails.class,
                        mHeaders, successListener, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Fetch the event summary for the registered device by performing https get
     * @param deviceEventSummaryInfo
     * @param successListner
     * @param errListener
     */
    public void getDeviceEventSummaryRequest(DeviceEventSummary deviceEventSummaryInfo,
                                             Response.Listener<DeviceEventSummaryResponse> successListner,
                                             Response.ErrorListener errListener) {
        // For example, window weekly with week 12 gives &time_window=weekly&week=12. Window values
        // other than daily, weekly and monthly are still sent as time_window but add no second
        // parameter. A matching window whose day, week or month is null adds nothing more either.
        String url = Config.getApiServerUrl() + "/v2/devices/%s/events_summary";
        if (deviceEventSummaryInfo != null) {
            url = String.format(url, deviceEventSummaryInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deviceEventSummaryInfo.getAuthToken());
            if(deviceEventSummaryInfo.getWindow() != null) {
                url += String.format("&time_window=%s",deviceEventSummaryInfo.getWindow());

                // equals is case-sensitive, so a window of Daily would be sent as time_window but
                // would add no day parameter.
                if(deviceEventSummaryInfo.getWindow().equals("daily")){

                    if (deviceEventSummaryInfo.getDay() != null) {
                        url += String.format("&day=%s", deviceEventSummaryInfo.getDay());
                    }
                } else if(deviceEventSummaryInfo.getWindow().equals("weekly")){

                    if (deviceEventSummaryInfo.getWeek() != null) {
                        url += String.format("&week=%s", deviceEventSummaryInfo.getWeek());
                    }
                } else if(deviceEventSummaryInfo.getWindow().equals("monthly")){

                    if (deviceEventSummaryInfo.getMonth() != null) {
                        url += String.format("&month=%s", deviceEventSummaryInfo.getMonth());
                    }
                }
            }
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeviceEventSummaryResponse> gsonRequest = new GsonRequest<DeviceEventSummaryResponse>(
                url, DeviceEventSummaryResponse.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }



    /**
     * This method is used to delete summary for a given day for a registered devices
     *
     * @param deleteEventSummaryInfo
     *            The http request object that contain device registration ID
     * @param successListner
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void deleteDeviceEventSummaryRequest(DeleteEventSummary deleteEventSummaryInfo,
                                           Response.Listener<DeleteEventSummaryDetails> successListner,
                                           Response.ErrorListener errListener) {
        // A DELETE on the same events_summary path the fetch uses, with no body.
        String url = Config.getApiServerUrl() + "/v2/devices/%s/events_summary";
        if (deleteEventSummaryInfo != null) {
            url = String.format(url, deleteEventSummaryInfo.getRegistrationID()) + String.format("?api_key=%s",
                    deleteEventSummaryInfo.getAuthToken());
            // Without a day only the key is sent, leaving the server to decide what an undated
            // delete covers.
            if (deleteEventSummaryInfo.getEventSummaryDay() != null) {
                url += String.format("&day=%s", deleteEventSummaryInfo.getEventSummaryDay());
            }
        }
        mHeaders.remove("Content-Length");
        GsonRequest<DeleteEventSummaryDetails> gsonRequest = new GsonRequest<DeleteEventSummaryDetails>(Request.Method.DELETE,
                url, null, DeleteEventSummaryDetails.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get the list of media files for a registered device
     *
     * @param mediaRequest contains the parameters
     * @param successListener
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getMediaList(MediaRequest mediaRequest, Response.Listener<MediaResponse> successListener,
                                             Response.ErrorListener errListener) {
        // Like the event fetches, the media list uses the 30 s event timeout with one retry. A
        // null request sends the bare media path with no key.
        String url = Config.getApiServerUrl() + "/v1/media";

        if (mediaRequest != null) {
            url +=  String.format("?api_key=%s", mediaRequest.getAuthToken());
            if(mediaRequest.getContentType() != null){
                url += String.format("&content_type=%s", mediaRequest.getContentType());
            }

            //needed for pagination
            if(mediaRequest.getPageNo() != null) {
                url += String.format("&page_no=%s",mediaRequest.getPageNo());
            }
            if(mediaRequest.getPageSize() != null) {
                url += String.format("&page_size=%s",mediaRequest.getPageSize());
            }
            if(mediaRequest.getKeyword() != null) {
                // Of all the query values here, only keyword is percent-encoded with Uri.encode,
                // so a keyword containing spaces or & stays one parameter. For example, a b
                // becomes a%20b.
                url += String.format("&keyword=%s",Uri.encode(mediaRequest.getKeyword()));
            }


        }
        mHeaders.remove("Content-Length");
        GsonRequest<MediaResponse> gsonRequest = new GsonRequest<MediaResponse>(
                url, MediaResponse.class, mHeaders,
                successListener, errListener);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(EVENT_FETCH_TIMEOUT_MS ,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to get the download details of a media file for a registered device
     *
     * @param downloadRequest contains the parameters
     * @param successListener
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void getMediaThumbnail(DownloadRequest downloadRequest, Response.Listener<DownloadResponse> successListener,
                                  Response.ErrorListener errListener) {
        // The download details are requested with a POST whose body is the serialized
        // DownloadRequest. downloadRequest must not be null, because getRegistrationID is called
        // on it directly.
        String url = Config.getApiServerUrl() + "/v1/media/%s/download.json";

        // A null registration ID leaves %s in the path and omits the key.
        if(downloadRequest.getRegistrationID() != null) {
            url = String.format(url, downloadRequest.getRegistrationID())
                    + String.format("?api_key=%s", downloadRequest.getAuthToken());
        }

        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(downloadRequest);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        GsonRequest<DownloadResponse> gsonRequest = new GsonRequest<DownloadResponse>(
                Request.Method.POST, url, jsonComponent,
                DownloadResponse.class, mHeaders, successListener,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Requests an upload URL for an audio recording. A null request queues nothing and calls
     * neither listener, so the caller gets no callback at all in that case.
     */
    public void getUploadUrl(UploadUrlRequest uploadUrlRequest, Response.Listener<UploadUrlResponse> successListener,
                                  Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl() + "/v1/uploads/audio_recording";

        // The URL, the body and the Content-Length are all built inside this branch, so nothing
        // touches the shared map when the request is null.
        if (uploadUrlRequest != null) {
            url = url + String.format("?api_key=%s", uploadUrlRequest.getAuthToken());

            String jsonComponent = null;
            try {
                jsonComponent = mGSON.toJson(uploadUrlRequest);
            } catch (Exception e) {
                HubbleLog.e(e.getMessage());
            }
            mHeaders.remove("Content-Length");
            if (jsonComponent == null) {
            } else {
                mHeaders.put("Content-Length", "" + jsonComponent.length());
            }
            GsonRequest<UploadUrlResponse> gsonRequest = new GsonRequest<UploadUrlResponse>(
                    Request.Method.POST, url, jsonComponent,
                    UploadUrlResponse.class, mHeaders, successListener,
                    errListener);
            mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * This method is used to upload a file onto a URL
     *
     * @param uploadUrl The URL obtained from Upload URL
     * @param file  The file that needs to be uploaded
     * @param successListener
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void uploadFile(String uploadUrl, File file, Response.Listener<HubbleResponse> successListener,
                                 Response.ErrorListener errListener) {

        // Builds its own header map instead of using mHeaders, so the body is declared as raw
        // bytes with a server-side encryption header. None of the API headers or any
        // Content-Length in the shared map are sent, and the shared map is neither read nor
        // changed.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("x-amz-server-side-encryption", "AES256");
        UploadFileRequest<HubbleResponse> gsonRequest = new UploadFileRequest<HubbleResponse>(uploadUrl,
                HubbleResponse.class, headers, successListener, errListener, file);
        // TimeUnit converts 5000 s to 5,000,000 ms, which still fits in an int. With two retries
        // and a multiplier of 2.0, each retry adds twice the current timeout, so the timeouts grow
        // from 5,000,000 to 15,000,000 to 45,000,000 ms.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5000), 2,
                2.0F));
        mNetworkManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * This method is used to upload a file onto a URL
     *
     * @param uploadUrl The URL obtained from Upload URL
     * @param byteArrayOutputStream  input stream of the file that needs to be uploaded
     * @param successListener
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void uploadFile(String uploadUrl, ByteArrayOutputStream byteArrayOutputStream,
                           Response.Listener<HubbleResponse> successListener,
                           Response.ErrorListener errListener) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("x-amz-server-side-encryption", "AES256");
        // Same as the File variant, except that the ByteArrayOutputStream is handed to
        // UploadFileRequest instead of a File. The same headers and retry schedule apply.
        UploadFileRequest<HubbleResponse> gsonRequest = new UploadFileRequest<HubbleResponse>(uploadUrl,
                HubbleResponse.class, headers, successListener, errListener, byteArrayOutputStream);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5000), 2,
                2.0F));
        mNetworkManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * A null request queues nothing and calls no listener. Otherwise a GET is sent with the path
     * and the key in the query.
     */
    public void getAppUpgradeDownloadUrl(AppUpgradeDownloadRequest request, Response.Listener<AppForceUpgradeDetails> successListener,
           Response.ErrorListener errListener){
       String url = Config.getApiServerUrl();
       if(request != null){
           url = url + "/v1/apps/forced_upgrade_version?path=%s&api_key=%s";

           // The template puts path before api_key, so the two format arguments must keep that
           // order. The path is inserted as given, so any & or space in it changes the query.
           String urlFormatted = String.format(Locale.US, url, request.getPath(),
                   request.getAuthToken());

           mHeaders.remove("Content-Length");
           GsonRequest<AppForceUpgradeDetails> gsonRequest =
                   new GsonRequest<AppForceUpgradeDetails>(
                   urlFormatted,
                   AppForceUpgradeDetails.class, mHeaders,
                   successListener, errListener);
           mNetworkManager.getRequestQueue().add(gsonRequest);
       }
    }

    /**
     * Fetches the given URL as raw bytes for the listener. The URL is used exactly as passed, and
     * no shared headers are supplied by this call.
     */
    public void getAppUpgradeDetails(String url, Response.Listener<byte[]> successListener,
                                                    Response.ErrorListener errListener) {

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                successListener, errListener, null);
        mNetworkManager.getRequestQueue().add(request);

    }

    /**
     * Same pattern as getUploadUrl, but for the app_log upload path. A null request again means no
     * request and no callback.
     */
    public void getUploadAppLogUrl(AppLogUploadRequest request, Response.Listener<UploadUrlResponse> successListener,
                             Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl() + "/v1/uploads/app_log";

        // Everything, including the Content-Length update, happens inside this branch, so the
        // shared map is left untouched for a null request.
        if (request != null) {
            url = url + String.format("?api_key=%s", request.getAuthToken());

            String jsonComponent = null;
            try {
                jsonComponent = mGSON.toJson(request);
            } catch (Exception e) {
                HubbleLog.e(e.getMessage());
            }
            mHeaders.remove("Content-Length");
            if (jsonComponent == null) {
            } else {
                mHeaders.put("Content-Length", "" + jsonComponent.length());
            }
            GsonRequest<UploadUrlResponse> gsonRequest = new GsonRequest<UploadUrlResponse>(
                    Request.Method.POST, url, jsonComponent,
                    UploadUrlResponse.class, mHeaders, successListener,
                    errListener);
            mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Creates a zone under the registration ID in the path, with the key in the query. Both are
     * used only when the request is non-null; a null request queues nothing. The reply is read
     * through HeaderGsonRequest.
     */
    public void createSmartZone(String authToken,String registrationID, SmartZoneRequest request,
                          final Response.Listener<SmartZoneResponse> successListener,
                          Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl()+"/v2/smartzone";
        if(request != null){
            url += "/"+ registrationID;
            url += String.format("?api_key=%s",authToken);

            String requestBody = null;
            try {
                requestBody = mGSON.toJson(request);
                // The JSON body is written to Logcat under the DeviceManager tag before it is
                // sent.
                Log.d("DeviceManager",requestBody);
            } catch (Exception e) {
                HubbleLog.e(e.getMessage());
            }

            mHeaders.remove("Content-Length");
            // Counted as UTF-8 bytes, so zone names with non-ASCII characters get a length that
            // matches the bytes sent.
            if (requestBody != null) {
                mHeaders.put("Content-Length", "" + requestBody.getBytes(Charset.forName("UTF-8")).length);
            }

            HeaderGsonRequest<SmartZoneResponse> gsonRequest=new HeaderGsonRequest<>(Request.Method.POST,
                    url,requestBody,SmartZoneResponse.class,mHeaders,successListener,errListener);
            mNetworkManager.getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Unlike creation, the registration ID is a query parameter here, and the reply is a JSON
     * array parsed into SmartZoneResponse[] by ArrayHeaderGsonRequest.
     */
    public void getSmartZone(String authToken, String registrationID, Response.Listener<SmartZoneResponse[]> successListener,
                             Response.ErrorListener errListener){
        String url=Config.getApiServerUrl()+"/v2/smartzone";
        // Both values go in through %s, so null arguments appear as the text null.
        url += String.format("?api_key=%s&registration_id=%s", authToken, registrationID);
        mHeaders.remove("Content-Length");
        ArrayHeaderGsonRequest<SmartZoneResponse[]> gsonRequest = new ArrayHeaderGsonRequest<SmartZoneResponse[]>(
                url,SmartZoneResponse[].class,mHeaders,successListener,errListener);

        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * Updates a zone with PUT, addressed by geoFenceId rather than by the registration ID. None of
     * the arguments is checked for null; null IDs or tokens become the text null in the URL.
     */
    public void updateSmartZone(String authToken, String geoFenceId, SmartZoneRequest request,
                                final Response.Listener<SmartZoneResponse> successListener,
                                Response.ErrorListener errListener) {

        String url =  Config.getApiServerUrl() + "/v2/smartzone";
        // The zone ID is concatenated directly into the path, without encoding.
        url += "/" + geoFenceId;

        url += String.format("?api_key=%s", authToken);
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(request);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.getBytes(Charset.forName("UTF-8")).length);
        }

        HeaderGsonRequest<SmartZoneResponse> gsonRequest =
                new HeaderGsonRequest<SmartZoneResponse>(Request.Method.PUT,url,jsonComponent,
                        SmartZoneResponse.class,mHeaders,successListener,errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * Deletes a zone by its ID with a DELETE and no body, so Content-Length stays removed. The
     * reply is read as HeaderHttpResponse.
     */
    public void deleteSmartZone(String authToken, String zoneId,
                                Response.Listener<HeaderHttpResponse> successListener,
                                Response.ErrorListener errListener) {

        String url =  Config.getApiServerUrl() + "/v2/smartzone";
        url += "/"+ zoneId;

        url += String.format("?api_key=%s", authToken);

        mHeaders.remove("Content-Length");

        HeaderGsonRequest<HeaderHttpResponse> request =
                new HeaderGsonRequest<HeaderHttpResponse>(Request.Method.DELETE,url,
                        null, HeaderHttpResponse.class,mHeaders,successListener,errListener);
        mNetworkManager.getRequestQueue().add(request);
    }

    /**
     * A user-level GET for the capabilities of the account's device models, parsed from a JSON
     * array into DeviceModelResponse[].
     */
    public void getDeviceModelCapability(String authToken,Response.Listener<DeviceModelResponse[]> successListener,
                                  Response.ErrorListener errorListener) {
        String url = Config.getApiServerUrl() + String.format("/v1/users/device_models?api_key=%s", authToken);
        mHeaders.remove("Content-Length");

        GsonRequest<DeviceModelResponse[]> request = new GsonRequest<DeviceModelResponse[]>(url,
                DeviceModelResponse[].class, mHeaders, successListener, errorListener);
        mNetworkManager.getRequestQueue().add(request);
    }

    /**
     * The registration ID goes in the path and the key in the query, both filled by one format
     * call. The argument order, registrationID then authToken, must match the template.
     */
    public void getPreloadedMediaList(String authToken, String registrationID,
                                      Response.Listener<PreloadedMediaResponse[]> successListener,
                                      Response.ErrorListener errListener) {

        String url =  Config.getApiServerUrl() + String.format("/v1/media/%s/preloaded_media?api_key=%s",
                registrationID, authToken);

        mHeaders.remove("Content-Length");

        GsonRequest<PreloadedMediaResponse[]> request = new GsonRequest<PreloadedMediaResponse[]>(url,
                PreloadedMediaResponse[].class, mHeaders, successListener, errListener);
        mNetworkManager.getRequestQueue().add(request);
    }

    /**
     * preferenceType is fixed in the template as downloaded_media; only the registration ID and
     * the key vary between calls.
     */
    public void getDownloadedMediaList(String authToken,String registrationID,
                                       Response.Listener<DownloadedMediaResponse> successListener,Response.ErrorListener errorListener){
        String url =  Config.getApiServerUrl()
                + String.format("/v1/device_preferences/%s/downloaded?api_key=%s&preferenceType=downloaded_media",
                registrationID, authToken);

        mHeaders.remove("Content-Length");

        GsonRequest<DownloadedMediaResponse> request = new GsonRequest<DownloadedMediaResponse>(url,
                DownloadedMediaResponse.class, mHeaders, successListener, errorListener);
        mNetworkManager.getRequestQueue().add(request);
    }

    /**
     * A DELETE that carries a JSON body, the serialized MediaFile. A null MediaFile leaves %s in
     * the path, and the body becomes the text null.
     */
    public void deleteMediaFileRequest(MediaFile mediaFile,
                                       Response.Listener<HubbleResponse> successListner,
                                       Response.ErrorListener errListener) {
        String url = Config.getApiServerUrl()+ "/v1/device_preferences/%s/delete_media";

        if (mediaFile != null) {
            url = String.format(url, mediaFile.getRegistrationID()) + String.format("?api_key=%s",
                    mediaFile.getAuthToken());
        }

        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(mediaFile);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            // getBytes() uses the platform default charset, which on Android is UTF-8, so this is
            // a byte count like the one in registerRequest.
            mHeaders.put("Content-Length", String.valueOf(jsonComponent.getBytes().length));
        }
        GsonRequest<HubbleResponse> gsonRequest = new GsonRequest<HubbleResponse>(
                Request.Method.DELETE, url, jsonComponent, HubbleResponse.class, mHeaders,
                successListner, errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method is used to update the settings of a registered device
     *
     * @param authToken
     *            authToken
     * @param deviceAttributes
     *            The Object which has settings details
     * @param successListener
     *            Listener to fetch the Http success responds
     * @param errListener
     *            Listener to fetch the Http error responds
     */
    public void updateDeviceAttributes(String authToken,
                                    DeviceAttributes deviceAttributes,
                                    Response.Listener<HubbleResponse> successListener,
                                    Response.ErrorListener errListener) {
        // A bulk attribute update using PUT on the v11 path, keyed only by the token; no
        // registration ID appears in the URL.
        String url = Config.getApiServerUrl()
                + String.format("/v11/devices/attributes?api_key=%s", authToken);
        String jsonComponent = null;
        try {
            jsonComponent = mGSON.toJson(deviceAttributes);
        } catch (Exception e) {
            HubbleLog.e(e.getMessage());
        }
        mHeaders.remove("Content-Length");
        if (jsonComponent == null) {
        } else {
            mHeaders.put("Content-Length", "" + jsonComponent.length());
        }
        // HeaderGsonRequest with PUT, as in updateSmartZone, with the Content-Length taken from
        // the character count of the JSON.
        HeaderGsonRequest<HubbleResponse> gsonRequest = new HeaderGsonRequest<HubbleResponse>(
                Request.Method.PUT, url, jsonComponent,
                HubbleResponse.class, mHeaders, successListener,
                errListener);
        mNetworkManager.getRequestQueue().add(gsonRequest);
    }
}
