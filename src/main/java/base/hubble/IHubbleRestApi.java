package base.hubble;

import base.hubble.command.PublishCommandRequestBody;
import base.hubble.devices.SerializableDeviceProfile;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The cloud REST API (and a camera's own HTTP interface, for the local calls) as Retrofit
 * describes it; Api and DeviceDirectApi make it with their RestAdapter.
 */
public interface IHubbleRestApi {

    @GET("/v1/devices/own.json")
    Models.ApiResponse<List<SerializableDeviceProfile>> getDeviceProfiles2(@Query("api_key") String apiKey);

    @POST("/v1/uploads/image")
    Models.ApiResponse<Models.UrlData> getUploadUrl(@Query("api_key") String apiKey, @Body Models.RegId registrationId);

    @POST("/v1/devices/{registration_id}/publish_command.json")
    Response publishCommand(@Query("api_key") String apiKey, @Path("registration_id") String registrationId,
                            @Body PublishCommandRequestBody body);

    /** Puts the user's plan on the listed cameras. */
    @PUT("/v2/users/subscriptions.json")
    Response applySubscriptionv2(@Query("api_key") String apiKey, @Body Models.ListDevice devices);

    /** The plans the user holds. */
    @GET("/v2/users/subscriptions.json")
    com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse getUserSubscriptions(
            @Query("api_key") String apiKey);

    /** The camera's free trial; 404 when it never had one. */
    @GET("/v1/devices/{registration_id}/free_trial.json")
    Models.ApiResponse<base.hubble.subscriptions.FreeTrial> getFreeTrial(@Path("registration_id") String registrationId,
                                                                        @Query("api_key") String apiKey);

    /** Starts the camera's free trial. */
    @POST("/v1/devices/{registration_id}/free_trial.json")
    Models.ApiResponse<base.hubble.subscriptions.FreeTrial> applyFreeTrial(@Path("registration_id") String registrationId,
                                                                          @Query("api_key") String apiKey, @Body Models.RegId device);

    @GET("/v1/jobs/{job_id}")
    Response getJobStatus(@Query("api_key") String apiKey, @Path("job_id") String jobId);

    @GET("/v2/devices/{registration_id}/events_summary")
    Models.ActiveDaySummaryModel getDaySummaryEvent(@Query("api_key") String apiKey, @Query("day") String day,
                                                    @Path("registration_id") String registrationId);

    @GET("/v1/devices/{registration_id}/p2p_credential.json")
    Models.P2PCredentialResponse getP2PCredential(@Path("registration_id") String registrationId,
                                                  @Query("api_key") String apiKey);

    @POST("/v1/devices/{registration_id}/send_command.json")
    Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>> sendCommand(
            @Path("registration_id") String registrationId, @Query("api_key") String apiKey,
            @Body ServerDeviceCommand command);

    @GET("/v1/devices/{registration_id}/schedule.json")
    Models.ApiResponse<Models.DeviceSchedule> getDeviceSchedule(@Query("api_key") String apiKey,
                                                                @Path("registration_id") String registrationId);

    @PUT("/v1/devices/{registration_id}/time_zone.json")
    Models.ApiResponse<Models.TimeZone> changeTimeZone(@Path("registration_id") String registrationId,
                                                       @Query("api_key") String apiKey, @Body Models.TimeZone timeZone);

    /** On the camera: "/?action=command&command=...&value=...&setup=...". */
    @GET("/")
    Response sendCommand(@Query("action") String action, @Query("command") String command,
                         @Query("value") String value, @Query("setup") String setup);

    /** On the camera: the troubleshooting commands ("neo-ready", "neo-getpublicip", ...). */
    @GET("/?action=command")
    Response sendTroubleshootingCommand(@Query("command") String command, @Query("value") String value);

    @GET("/v2/devices/{registration_id}/events.json")
    Models.ApiResponse<Models.TimelineEventList> getTimelineEventsForDevice(
            @Path("registration_id") String registrationId, @Query("api_key") String apiKey,
            @Query("before_start_time") String beforeStartTime, @Query("event_code") String eventCode,
            @Query("alerts") String alerts, @Query("page") int page, @Query("size") int size,
            @Query("is_latest") boolean isLatest);

    /** Deletes the camera's events with the given ids (comma separated). */
    @DELETE("/v2/devices/{registration_id}/events")
    Response deleteTimelineEvents(@Path("registration_id") String registrationId, @Query("api_key") String apiKey,
            @Query("event_ids") String eventIds, @Query("delete_child_events") boolean deleteChildEvents);

    /** The camera's events between a sleep period's start and end (server times, GMT). */
    @GET("/v2/devices/{registration_id}/events.json")
    Models.ApiResponse<Models.TimelineEventList> getBedTimeEvent(
            @Path("registration_id") String registrationId, @Query("api_key") String apiKey,
            @Query("after_start_time") String startTime, @Query("before_start_time") String endTime);

    @GET("/v2/devices/{registration_id}/events.json")
    void getTimelineEventsForDevice(
            @Path("registration_id") String registrationId, @Query("api_key") String apiKey,
            @Query("before_start_time") String beforeStartTime, @Query("event_code") String eventCode,
            @Query("alerts") String alerts, @Query("page") int page, @Query("size") int size,
            @Query("is_latest") boolean isLatest, Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    @GET("/v2/devices/events.json")
    void getTimelineEvents(@Query("api_key") String apiKey, @Query("before_start_time") String beforeStartTime,
                           @Query("event_code") String eventCode, @Query("alerts") String alerts,
                           @Query("page") int page, @Query("size") int size,
                           Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    @GET("/v2/devices/events.json")
    void getTimelineEventsByDay(@Query("api_key") String apiKey, @Query("after_start_time") String afterDay,
                                @Query("event_code") String eventCode, @Query("alerts") String alerts,
                                @Query("page") int page, @Query("size") int size,
                                Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    @GET("/v2/devices/{registration_id}/events.json")
    void getTimelineEventsByDayForDevice(@Path("registration_id") String registrationId, @Query("api_key") String apiKey,
                                         @Query("after_start_time") String startTime,
                                         @Query("before_start_time") String endTime, @Query("size") int size,
                                         @Query("page") int page,
                                         Callback<Models.ApiResponse<Models.TimelineEventList>> callback);

    @GET("/v2/devices/{registration_id}/events.json")
    void getTimelineEventsByDayForDeviceBeforeStartTime(@Path("registration_id") String registrationId,
                                                        @Query("api_key") String apiKey,
                                                        @Query("before_start_time") String beforeStartTime,
                                                        @Query("size") int size, @Query("page") int page,
                                                        Callback<Models.ApiResponse<Models.TimelineEventList>> callback);
}
