/*
 * Lazily created single instance that keeps the Context from the first getInstance call and stores
 * a registration callback. initializeDeviceRegistration requires a non-null callback; the
 * discovery and registration methods return false without using their arguments.
 */
package com.jalbebex.framework.device;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.jalbebex.framework.R;
import com.jalbebex.framework.common.exception.IllegalArgumentException;
import com.jalbebex.framework.device.registration.LocalDevice;
import com.jalbebex.framework.device.registration.RegistrationCallBack;

public class DeviceManager {

	private static DeviceManager mDeviceManager;
	private static Context mContext;
	private RegistrationCallBack mRegistrationCallBack=null;
	
	private  DeviceManager() {
			
	}
	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static DeviceManager getInstance(Context context) {
		if (mDeviceManager == null) {
			mContext=context;	
			mDeviceManager = new DeviceManager();
		}
		return mDeviceManager;
	}
	
	public void initializeDeviceRegistration(long deviceType , RegistrationCallBack registrationCallBack) throws IllegalArgumentException {
			
		// The missing-callback error is thrown to the caller.
		if(registrationCallBack==null) {	
			// The message comes from the stored Context, so getInstance must have received a
			// usable context first.
			throw new IllegalArgumentException(-201,
							 mContext.getResources().getString(R.string.exception_registration_callback_missing));
		}
		// Replaces any callback stored by an earlier call.
		mRegistrationCallBack=registrationCallBack;
			
	}

	public boolean startDiscoveryProcess() {
		return false;
	}
	
	public boolean startRegistrationProcess(LocalDevice localDevice, WifiConfiguration wifiConfiguration) {
		return false;
	}
	
	public boolean startRegistrationProcess(LocalDevice localDevice) {
		return false;
	}
	

}
