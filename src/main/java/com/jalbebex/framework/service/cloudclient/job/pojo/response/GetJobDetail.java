/*
 * Maps a job lookup reply whose "data" object becomes JobStatusResponse. The job's output is
 * nested as JobOutput, and its zone details are held as a SmartZoneResponse. The class extends
 * HeaderHttpHubbleResponse rather than HubbleResponse. Creation and update times are kept as
 * strings and parsed into Date objects on each getter call.
 */
package com.jalbebex.framework.service.cloudclient.job.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpHubbleResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SmartZoneResponse;

import java.util.Date;

public class GetJobDetail extends HeaderHttpHubbleResponse {
	
	@SerializedName("data")
	private JobStatusResponse v1JobStatusResponse;
	
	public JobStatusResponse getJobStatusResponse()
	{
		return v1JobStatusResponse;
	}
	
	public class JobStatusResponse
	{
		/**
		 * This is a primitive int, so an absent "status" reads as 0 rather than null. The same
		 * holds for executionCount and deviceStatus.
		 */
		@SerializedName("status")
		private int mJobStatus;
		
		@SerializedName("state")
		private String mJobState;
		
		@SerializedName("priority")
		private String mJobPriority;
		
		@SerializedName("last_executed_time")
		private String mLastExecTime;
		
		@SerializedName("updated_at")
		private String mUpdatedAt;
		
		@SerializedName("created_at")
		private String mCreateAt;
		
		@SerializedName("id")
		private String mJobID;
		
		@SerializedName("output")
		private JobOutput mJobOutput;
		
		@SerializedName("job_type")
		private String mJobType;
		
		/**
		 * The key is camelCase, unlike the snake_case keys above, so it must match the server's
		 * spelling exactly.
		 */
		@SerializedName("executionCount")
		private int mExecutionCount;
		
		public JobOutput getJobOutput() {
			return mJobOutput;
		}
		
		public String getLastExecTime() {
			return mLastExecTime;
		}

		public String getJobPriority() {
			return mJobPriority;
		}

		public String getJobState() {
			return mJobState;
		}

		public int getJobStatus() {
			return mJobStatus;
		}

		public String getJobType() {
			return mJobType;
		}

		public Date getUpdatedAt() {
			// getLocaleTime is not declared in this nested class, so the call resolves through the
			// enclosing GetJobDetail instance.
			return getLocaleTime(mUpdatedAt);
		}

		public Date getCreateAt() {
			return getLocaleTime(mCreateAt);
		}

		public String getJobID() {
			return mJobID;
		}
		public int getExecutionCount() {
			return mExecutionCount;
		}
	}

	public class JobOutput {
		@SerializedName("reason")
		private String mReason;
		
		@SerializedName("rtmp_url")
		private String mSessionURL;
		
		@SerializedName("deviceStatus")
		private int mDeviceStatus;
		
		@SerializedName("zoneDetails")
		private SmartZoneResponse mSmartZoneResponse;
		
		public SmartZoneResponse getSmartZoneResponse() {
			return mSmartZoneResponse;
		}

		/**
		 * This is the only setter in the file, and it lets a caller replace the parsed zone
		 * details after deserialization.
		 */
		public void setSmartZoneResponse(SmartZoneResponse smartZoneResponse) {
			this.mSmartZoneResponse = smartZoneResponse;
		}

		public String getReason() {
			return mReason;
		}

		public String getSessionURL() {
			return mSessionURL;
		}

		public int getDeviceStatus() {
			return mDeviceStatus;
		}
	}
	
	@Override
	public String toString() {
		
		if(v1JobStatusResponse != null){
			// Summarises the job by its "state" string and its job ID. With no "data" object the
			// method returns null.
			return "{ "+"Job Status :- "+v1JobStatusResponse.getJobState() + " , Job ID:- "+v1JobStatusResponse.getJobID()+"}";
		}
		return null;
	}
}
