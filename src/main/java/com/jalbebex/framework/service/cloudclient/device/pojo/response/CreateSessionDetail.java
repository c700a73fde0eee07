/*
 * Maps a session-creation reply that carries HTTP response headers from its parent and a job
 * record under "data". The job record keeps its timestamps as raw strings and turns them into Date
 * values through the inherited getLocaleTime on every getter call. Its "output" object holds the
 * stream URL, a reason and a device status. toString joins a header part and a session part,
 * leaving out whichever is absent.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpHubbleResponse;

import java.util.Date;

public class CreateSessionDetail extends HeaderHttpHubbleResponse {

    /**
     * Returns null when the reply had no "data" object, so callers must check before reaching into
     * the job.
     */
    public CreateSessionResponse getCreateSessionResponse() {
        return mCreateSessionResponse;
    }

    public class SessionJobDetail {

        @SerializedName("rtmp_url")
        private String mSessionURL;

        public String getReason() {
            return mReason;
        }

        @SerializedName("reason")
        private String mReason;

        /**
         * Stays 0 when the key is missing, because Gson leaves absent primitive fields at their
         * default.
         */
        @SerializedName("deviceStatus")
        private int mDeviceStatus;
        public String getSessionURL() {
            return mSessionURL;
        }

        public int getDeviceStatus() {
            return mDeviceStatus;
        }
    }

    public class CreateSessionResponse {


        /**
         * Returns the object read from the "output" key, or null when the job has none.
         */
        public SessionJobDetail getV5SessionJobDetail() {
            return mSessionJobDetail;
        }

        @SerializedName("output")
        private SessionJobDetail mSessionJobDetail;

        /**
         * Kept as text; the getter converts it on each call, so every call builds a new Date from
         * the same raw value.
         */
        @SerializedName("last_executed_time")
        private String mLastExecTime;

        public Date getLastExecTime() {
            return getLocaleTime(mLastExecTime);
        }

        @SerializedName("priority")
        private String mJobPriority;

        public String getJobPriority() {
            return mJobPriority;
        }

        @SerializedName("state")
        private String mJobState;

        public String getJobState() {
            return mJobState;
        }

        @SerializedName("status")
        private int mJobStatus;

        @SerializedName("job_type")
        private String mJobType;

        public int getJobStatus() {
            return mJobStatus;
        }

        public String getJobType() {
            return mJobType;
        }

        public Date getUpdatedAt() {
            return getLocaleTime(mUpdatedAt);
        }

        @SerializedName("updated_at")
        private String mUpdatedAt;

        public Date getCreateAt() {
            return getLocaleTime(mCreateAt);
        }

        @SerializedName("created_at")
        private String mCreateAt;

        public String getSessionID() {
            return mSessionID;
        }

        @SerializedName("id")
        private String mSessionID;

        public int getExecutionCount() {
            return mExecutionCount;
        }

        @SerializedName("executionCount")
        private int mExecutionCount;
    }

    @SerializedName("data")
    private CreateSessionResponse mCreateSessionResponse;

    @Override
    public String toString() {

        // Starts empty, so with neither headers nor data the result is an empty string. Each part
        // that is present is appended with a leading space, e.g. " { Session :- id=..., type=...,
        // state=... }".
        String data = "";

        if (getHttpResponseHeader() != null) {

            data = data + " { Header :- " +getHttpResponseHeader().toString()+" }";
        }

        if (mCreateSessionResponse!= null ) {

            data = data + " { Session :- id=" +mCreateSessionResponse.getSessionID() +", type=" +mCreateSessionResponse.getJobType() +", state=" +mCreateSessionResponse.getJobState() +", status=" +mCreateSessionResponse.getJobStatus() +", priority=" +mCreateSessionResponse.getJobPriority() +" }";
        }


        return data;
    }

}
