/*
 * Maps a device status reply. Gson reads the JSON "data" array into StatusResponse entries, and
 * each entry holds a device block, an environment block, a wakeup command and two timestamps. The
 * timestamps stay as raw strings and become Date objects only when their getters are called. The
 * toString summary reads only the first entry's device block.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.Config;

import java.util.Date;

public class StatusDetails extends HubbleResponse {
	
	@SerializedName("data")
	private StatusResponse[] mDeviceStatusResponse;

	public StatusResponse[] getDeviceStatusResponse() {
		return mDeviceStatusResponse;
	}
	
	public class StatusResponse{
		
		@SerializedName("device")
		private DeviceStatusResponse mDeviceStatusResponse;

		@SerializedName("environment")
		private DeviceEnvResponse mDeviceEnvResponse;
		
		@SerializedName("wakeup_command")
		private String mWakeupCommand;
		
		@SerializedName("created_at")
		private String mCreatedAt;
		
		@SerializedName("updated_at")
		private String mUpdatedAt;

		public String getWakeupCommand() {
			return mWakeupCommand;
		}

		/**
		 * Converts the raw string on every call through Config.getLocaleTime, so the Date is never
		 * cached.
		 */
		public Date getCreatedAt() {
			return Config.getLocaleTime(mCreatedAt);
		}

		/**
		 * getLocaleTime is not declared in these nested classes, so the call resolves to a method
		 * reachable from the enclosing response instance.
		 */
		public Date getUpdatedAt() {
			return getLocaleTime(mUpdatedAt);
		}

		public DeviceEnvResponse getDeviceEnvResponse() {
			return mDeviceEnvResponse;
		}

		public DeviceStatusResponse getDeviceStatusResponse() {
			return mDeviceStatusResponse;
		}
	}
	
	public class DeviceEnvResponse{
		
		@SerializedName("temperature")
		private float mTemperature;
		
		public float getTemperature() {
			return mTemperature;
		}
	}
	
	public class DeviceStatusResponse{
		
		@SerializedName("remote_ip")
		private String mRemoteIP;
		
		@SerializedName("status")
		private String mDeviceStatus;
		
		@SerializedName("battery_level")
		private float mBatteryLevel;
		
		@SerializedName("battery_temperature")
		private float mBatteryTemperature;

		@SerializedName("network_strength")
		private String mNetworkStrength;
		
		public float getBatteryTemperature() {
			return mBatteryTemperature;
		}

		public float getBatteryLevel() {
			return mBatteryLevel;
		}

		public String getDeviceStatus() {
			return mDeviceStatus;
		}

		public String getNetworkStrength() {
			return mNetworkStrength;
		}

		public String getRemoteIP() {
			return mRemoteIP;
		}
	}
	
	@Override
	public String toString() {
		// All three checks must pass before index 0 is read, because a null array, an empty array
		// or an entry without a device block would throw. In any of those cases the method returns
		// null.
		if(mDeviceStatusResponse != null && mDeviceStatusResponse.length > 0 && mDeviceStatusResponse[0].getDeviceStatusResponse() != null){
			DeviceStatusResponse deviceStatusResponse = mDeviceStatusResponse[0].getDeviceStatusResponse();
			return "{ Battery Temperature : "+deviceStatusResponse.getBatteryTemperature()+", Level : "+deviceStatusResponse.getBatteryLevel()+", device status : "+deviceStatusResponse.getDeviceStatus()+" and remote ip : "+deviceStatusResponse.getRemoteIP() + " }";
		}
			return null;
	}
}
