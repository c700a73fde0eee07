/*
 * Starts an RTMP media session through two chained asynchronous requests. The first creates the
 * session through DeviceManagerService. Its response's Location header then feeds a job-status
 * query through JobManagerService that uses the same auth token. The final job detail or any error
 * reaches the RTMPSessionCallback. The callback and the job location are instance fields shared by
 * all calls, so each manager should run one createRTMPSession at a time.
 */
package com.jalbebex.framework.service.multimedia;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.CreateSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateSessionDetail;
import com.jalbebex.framework.service.cloudclient.job.pojo.request.GetJobStatus;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.framework.service.job.JobManagerService;

public class RTMPSessionManager {

    /**
     * Each path below ends in at most one call to one of these methods, and no call is made while
     * the stored callback is null.
     */
    public interface RTMPSessionCallback {
        public void onRTMPSessionSuccess(GetJobDetail updatedDetail);

        public void onErrorResponse(VolleyError error);
    }

    /**
     * Written inside the create-session response handler, so its value reflects only the most
     * recent response.
     */
    private String mJobLocation = null;
    /**
     * Read from the field when a response arrives rather than captured when the request starts, so
     * a later createRTMPSession call on this instance redirects results of an earlier request
     * still in flight.
     */
    private RTMPSessionCallback sessionCallback;

    /**
     * mediaSessionConfig is dereferenced at once, so it must not be null. It is final because the
     * response listener reads its auth token later.
     */
    public void createRTMPSession(final MediaSessionConfig mediaSessionConfig, RTMPSessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;

        // The same auth token is reused later for the job-status query.
        CreateSession  request = new CreateSession(mediaSessionConfig.getAuthToken(),
                mediaSessionConfig.getRegistrationID(), mediaSessionConfig.getClientType());
        request.setSecureSession(mediaSessionConfig.isSecure());


        DeviceManagerService.getInstance(BaseContext.getBaseContext()).createMediaSession(request,
                new Response.Listener<CreateSessionDetail>() {
                    @Override
                    public void onResponse(CreateSessionDetail response) {
                        // mJobLocation is reset on every response and only set when a header is
                        // present. Otherwise it stays null.
                        mJobLocation = null;
                        if (response != null && response.getHttpResponseHeader() != null) {
                            mJobLocation = response.getHttpResponseHeader().getLocation();
                        }

                        // While mJobLocation is still null after a successful create, the error
                        // callback is invoked.
                        if (mJobLocation != null) {

                            // The Location header value is passed as the job to query, so the
                            // status request targets the job created by this session request.
                            GetJobStatus getJobStatus = new GetJobStatus(mediaSessionConfig.getAuthToken(), mJobLocation);
                            // The request built here is never null, so JobManagerService's
                            // argument check cannot throw on this path.
                            JobManagerService.getInstance(BaseContext.getBaseContext()).getJobStatus(getJobStatus,
                                    new Response.Listener<GetJobDetail>() {
                                        @Override
                                        public void onResponse(GetJobDetail details) {
                                            if (RTMPSessionManager.this.sessionCallback != null) {
                                                RTMPSessionManager.this.sessionCallback.onRTMPSessionSuccess(details);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (RTMPSessionManager.this.sessionCallback != null) {
                                                RTMPSessionManager.this.sessionCallback.onErrorResponse(error);
                                            }
                                        }
                                    }
                            );
                        } else if (RTMPSessionManager.this.sessionCallback != null) {
                            // A successful create without a Location header is reported as an
                            // error, so the callback's success method only ever receives job
                            // details.
                            RTMPSessionManager.this.sessionCallback.onErrorResponse(new VolleyError("Missing job location"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed create ends the flow without any job-status query.
                        if (RTMPSessionManager.this.sessionCallback != null) {
                            RTMPSessionManager.this.sessionCallback.onErrorResponse(error);
                        }
                    }
                });
    }
}
