/*
 * Maps a device verification reply and exposes the nested "data" object's registration ID,
 * validity flag and messages through null-safe accessors on the outer class.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class VerifyDeviceDetail extends HubbleResponse {
	
	@SerializedName("data")
	private VerifyDeviceResponse mVerifyDeviceResponse;
	
	public String getRegistrationID(){
		// Each accessor falls back to null, or to false for validity, when the body had no "data"
		// object.
		return (mVerifyDeviceResponse!=null)?mVerifyDeviceResponse.mRegistrationID:null;
	}
	
	public boolean isValid(){
		return (mVerifyDeviceResponse!=null)?mVerifyDeviceResponse.isValid:false;
	}
	
	public String[] getMessageList(){
		
		return (mVerifyDeviceResponse!=null)?mVerifyDeviceResponse.mMessageList:null;
	}
	
	public class VerifyDeviceResponse{
		
		@SerializedName("registration_id")
		private String mRegistrationID;
		
		@SerializedName("is_valid")
		private boolean isValid; 
		
		@SerializedName("messages")
		private String[] mMessageList;
		
	}
}
