/*
 * Sends one command to a camera on a background thread and reports the outcome to a
 * CameraCommandCallback. A caller sets the API key, registration id and request body, optionally
 * the timeout and callback, and then executes the task. doInBackground publishes the body: a 200
 * reply carries the answer directly, while a 202 reply names a job through its Location header,
 * and that job is polled until it answers, fails or the deadline passes. The fields mSuccess,
 * mServerErrorCode, mJobId and mRetryTime carry state between the parsing helpers and the polling
 * loop, and onPostExecute reads mSuccess to pick the callback.
 */
package base.hubble.command;

import android.os.AsyncTask;
import android.util.Log;

import base.hubble.Api;
import base.hubble.Models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class PublishCommandTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "PublishCommandTask";

    private static final String HEADER_LOCATION = "Location";
    /**
     * Location values starting with this prefix carry the job id after it; e.g. /v1/jobs/abc
     * yields abc.
     */
    private static final String HEADER_LOCATION_PREFIX = "/v1/jobs/";
    /**
     * Header giving the number of seconds to wait between job status polls.
     */
    private static final String HEADER_RETRY_AFTER = "Retry-After";

    // Default timeout for publish command, in millisecond
    private static final long PUBLISH_COMMAND_TIMEOUT_DEFAULT = 30 * 1000;

    private String mApiKey;
    private String mRegistrationId;
    private PublishCommandRequestBody mCommandRequestBody;
    /**
     * Filled by parseForLocationAndRetry from the first response and read by each getJobStatus
     * call; it stays null if no matching Location header arrived.
     */
    private String mJobId = null;
    /**
     * Seconds to sleep between 202 polls. It keeps the last parsed Retry-After value and falls
     * back to 3 on a non-numeric value. It is 0 if the header never appeared, in which case polls
     * follow each other without pause.
     */
    private int mRetryTime = 0;
    private CameraCommandCallback mCommandCallback = null;

    private boolean mSuccess = false;
    /**
     * Last HTTP status seen, from the publish call, a parsed error body or the latest poll; -1
     * means no status was obtained.
     */
    private int mServerErrorCode = -1;

    // Command timeout, in millisecond
    private long mCommandTimeout = PUBLISH_COMMAND_TIMEOUT_DEFAULT;

    private Gson mGson;
    private GsonConverter mGsonConverter;

    /**
     * The converter is built once here and reused by both parsing helpers.
     */
    public PublishCommandTask() {
        mGson = new GsonBuilder().create();
        mGsonConverter = new GsonConverter(mGson);
    }

    /**
     * Set the command callback
     */
    public void setCommandCallback(CameraCommandCallback commandCallback) {
        mCommandCallback = commandCallback;
    }

    /**
     * Set the API key
     */
    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    /**
     * Set the camera registration id
     */
    public void setRegistrationId(String registrationId) {
        mRegistrationId = registrationId;
    }

    /**
     * Set the command request body
     */
    public void setCommandRequestBody(PublishCommandRequestBody commandRequestBody) {
        mCommandRequestBody = commandRequestBody;
    }

    /**
     * Set the command timeout, in millisecond
     */
    public void setCommandTimeout(long timeout) {
        mCommandTimeout = timeout;
    }

    /**
     * Returns the command's output message, or null on failure. The absolute deadline is, for
     * example, t + 30000 for a start at t with the default timeout. It is checked only between
     * requests, so one blocking call or sleep can run past it.
     */
    @Override
    protected String doInBackground(String... args) {
        long expectedTimeout = System.currentTimeMillis() + mCommandTimeout;

        Response responseFromServer = null;
        String responseDataMessage = null;

        try {
            responseFromServer = Api.getInstance().getService().publishCommand(
                    mApiKey, mRegistrationId, mCommandRequestBody);
        } catch (RetrofitError e) {
            Log.e(TAG, Log.getStackTraceString(e));
            try {
                // An HTTP error reply may still carry a JSON body, and parsing it as
                // PublishCommandResponseData recovers the server's status for logging.
                // responseFromServer stays null, so the code below ends in the null-response
                // branch and the task fails.
                PublishCommandResponseData responseData = (PublishCommandResponseData) e.getBodyAs(PublishCommandResponseData.class);
                if (responseData != null) {
                    mServerErrorCode = responseData.getStatus();
                    Log.e(TAG, "Publish command status: " + mServerErrorCode);
                }
            } catch (Exception ex) {
                // Failed to parse error body
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (System.currentTimeMillis() < expectedTimeout) {
            if (responseFromServer != null) {
                mServerErrorCode = responseFromServer.getStatus();
                List<Header> headers = responseFromServer.getHeaders();
                TypedInput rawBody = responseFromServer.getBody();

                // Parsed before the status check so that a 202 reply has mJobId and mRetryTime
                // ready for the polling loop.
                parseForLocationAndRetry(headers);
                PublishCommandResponseBody responseBody = parseResponseBody(rawBody);

                // Success requires the whole chain of body, response and output to be non-null; a
                // 200 with any link missing still ends as a failure with a null message.
                if (mServerErrorCode == 200) {
                    if (responseBody != null) {
                        PublishCommandResponseData responseData = responseBody.getResponse();
                        if (responseData != null) {
                            PublishCommandOutput output = responseData.getOutput();
                            if (output != null) {
                                mSuccess = true;
                                responseDataMessage = output.getMessage();
                            } else {
                                Log.e(TAG, "Publish command success but no camera response data");
                            }
                        } else {
                            Log.e(TAG, "Publish command response is null");
                        }
                    } else {
                        Log.e(TAG, "Publish command raw response is null");
                    }
                } else if (mServerErrorCode == 202) {
                    // Poll the job status until it completes, fails or the timeout is reached
                    do {
                        try {
                            // Each poll asks for the job status by the id taken from the Location
                            // header.
                            responseFromServer = Api.getInstance().getService().getJobStatus(
                                    mApiKey, mJobId);

                            if (responseFromServer != null) {
                                mServerErrorCode = responseFromServer.getStatus();

                                Log.d(TAG, "Command response, get job status code: " + mServerErrorCode);

                                Models.ApiResponse<PublishCommandJobBasedData> apiResponse = parseJobStatusResponseBody(responseFromServer.getBody());

                                // A 200 poll without output is not treated as final: the loop
                                // waits one second and polls again until output appears or the
                                // deadline passes.
                                if (mServerErrorCode == 200) {
                                    if (apiResponse != null) {
                                        PublishCommandJobBasedData commandResponse = apiResponse.getData();
                                        if (commandResponse != null) {
                                            PublishCommandOutput output = commandResponse.getOutput();
                                            if (output != null) {
                                                mSuccess = true;
                                                return output.getMessage();
                                            } else {
                                                Log.e(TAG, "Publish command job status output is null");
                                            }
                                        } else {
                                            Log.e(TAG, "Publish command job status data is null");
                                        }
                                    } else {
                                        Log.e(TAG, "Publish command job status response is null");
                                    }

                                    Log.d(TAG, "Command job status 200 but response is empty, retrying...");

                                    try {
                                        Thread.sleep(1 * 1000);
                                    } catch (InterruptedException e){
                                    }
                                } else if (mServerErrorCode != 202){
                                    // Any status other than 200 or 202 ends polling; the job
                                    // output's status and reason are logged when the error body
                                    // parsed.
                                    PublishCommandJobBasedData commandResponse = apiResponse != null ? apiResponse.getData() : null;
                                    if (commandResponse != null && commandResponse.getOutput() != null) {
                                        Log.e(TAG, "Publish command job status error: status " + commandResponse.getOutput().getStatus() + ", reason:" + commandResponse.getOutput().getReason());
                                    }
                                    // For 5xx statuses this sleeps 5 to 10 seconds before the task
                                    // finishes, which delays the callback.
                                    handleServerOverloaded(mServerErrorCode);
                                    break;
                                } else {
                                    // A 202 poll can update the job id and the wait; e.g.
                                    // Retry-After: 2 makes the next sleep 2000 ms.
                                    parseForLocationAndRetry(responseFromServer.getHeaders());
                                    try {
                                        Thread.sleep(mRetryTime * 1000);
                                    } catch (InterruptedException e){
                                    }
                                }
                            } else {
                                // A null poll response is treated as final rather than retried.
                                Log.e(TAG, "Command response, job status query timeout");
                                break;
                            }
                        } catch (RetrofitError e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            try {
                                PublishCommandResponseData responseData = (PublishCommandResponseData) e.getBodyAs(PublishCommandResponseData.class);
                                if (responseData != null) {
                                    mServerErrorCode = responseData.getStatus();
                                    Log.e(TAG, "Publish command job status error: " + mServerErrorCode);
                                }
                            } catch (Exception ex) {
                                // Failed to parse error body
                                Log.e(TAG, Log.getStackTraceString(ex));
                            }
                            // Any exception during polling ends the loop, so a single failed poll
                            // fails the command even with time left.
                            break;
                        } catch (Exception e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            break;
                        }
                    } while(System.currentTimeMillis() < expectedTimeout && isCancelled() == false);
                } else {
                    Log.e(TAG, "Publish command failed, error code: " + mServerErrorCode);
                    handleServerOverloaded(mServerErrorCode);
                }
            } else {
                Log.e(TAG, "Publish command null response");
            }
        } else {
            Log.e(TAG, "Publish command timeout is reach, don't try anymore");
        }

        // Null on every path except a 200 publish reply with output; a successful poll returns its
        // message directly from inside the loop.
        return responseDataMessage;
    }

    /**
     * Runs on the UI thread after doInBackground. Success is decided by mSuccess, not by msg, so a
     * success callback can receive null when the output had no message.
     */
    @Override
    protected void onPostExecute(String msg) {
        if (mCommandCallback != null) {
            if (mSuccess) {
                mCommandCallback.onCommandSuccess(msg);
            } else {
                mCommandCallback.onCommandFailed();
            }
        }
    }

    /**
     * Only statuses of 500 and above cause a pause; a 4xx or other code is just logged. The sleep
     * blocks the background thread, and an interrupt ends it early without notice.
     */
    private void handleServerOverloaded(int errorCode) {
        long sleepTime = getRandomSleepTime();

        Log.d(TAG, "Publish command error code: " + errorCode);

        // Only handle server overloaded
        if (errorCode >= 500) { // Server failure, 5xx
            Log.d(TAG, "Publish command when server overloaded, random sleep time: " + sleepTime);

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {}
        }
    }

    private long getRandomSleepTime() {
        final int start = 5;
        final int end = 10;

        Random rn = new Random();
        // nextInt(6) yields 0 to 5, so adding 5 gives 5 to 10 inclusive; a draw of 3 gives 8,
        // returned as 8000 ms.
        int randomNumber = rn.nextInt(end - start + 1) + start;

        return randomNumber * 1000; // 5s to 10s
    }

    // Reads the job id from the Location header and the polling interval from Retry-After
    private void parseForLocationAndRetry(List<Header> headers) {
        // Header names are compared case-insensitively, and a later matching header overwrites an
        // earlier one's value. A Location value without the /v1/jobs/ prefix leaves mJobId
        // unchanged.
        if (headers != null) {
            for (Header header : headers) {
                if (header.getName() != null) {
                    if (header.getName().equalsIgnoreCase(HEADER_LOCATION)) {
                        String headerValue = header.getValue();
                        if (headerValue != null && headerValue.startsWith(HEADER_LOCATION_PREFIX)) {
                            mJobId = headerValue.substring(HEADER_LOCATION_PREFIX.length());
                        }
                    }

                    if (header.getName().equalsIgnoreCase(HEADER_RETRY_AFTER)) {
                        String headerValue = header.getValue();
                        try {
                            // Retry-After must be a whole number of seconds here; any other form,
                            // or a null value, throws and falls back to 3 seconds.
                            mRetryTime = Integer.parseInt(headerValue);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            mRetryTime = 3;
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "Parse command response for location and retry failed, null headers");
        }

        Log.d(TAG, "Parsed command response job id: " + mJobId + ", retry:" + mRetryTime);
    }

    /**
     * Only ConversionException is caught, so a malformed body yields null and the caller logs a
     * missing response.
     */
    private PublishCommandResponseBody parseResponseBody(TypedInput rawBody) {
        PublishCommandResponseBody parsedResponse = null;
        try {
            Type type = new TypeToken<PublishCommandResponseBody>(){}.getType();
            parsedResponse = (PublishCommandResponseBody) mGsonConverter.fromBody(rawBody, type);
        } catch (ConversionException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (parsedResponse == null) {
            Log.e(TAG, "Parse command response body null");
        }

        return parsedResponse;
    }

    private Models.ApiResponse<PublishCommandJobBasedData> parseJobStatusResponseBody(TypedInput rawBody) {
        Models.ApiResponse<PublishCommandJobBasedData> parsedResponse = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // ApiResponse with PublishCommandJobBasedData as its data type.
            Type type = new TypeToken<Models.ApiResponse<PublishCommandJobBasedData>>(){}.getType();
            parsedResponse = (Models.ApiResponse<PublishCommandJobBasedData>) mGsonConverter.fromBody(rawBody, type);
        } catch (ConversionException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (parsedResponse == null) {
            Log.e(TAG, "Parse command job status response body null");
        }

        return parsedResponse;
    }
}
