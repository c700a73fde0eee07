package com.calrizo.syvalia.actors;

import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import java.util.Arrays;

/**
 * Reads camera settings by sending named commands through mDeviceManager, writes each result into
 * the given ListChild and reports it through mListener.onDataSetChanged.
 */
public class CameraSettingsActor extends Actor {

	private SecureConfig settings;
	private DeviceManager mDeviceManager;
	private Device mDevice;
	private String regId;
	private Interface mListener;
	private boolean isLocal = false;


	/**
	 * Camera Battery Level
	 * @param item
	 */
	private void getCameraBattery(final ListChild item){

		// The token is read from the stored settings and falls back to null when it is absent.
		// regId identifies the camera the command targets.
		SendCommand getBatteryCamera = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_battery_percent");

		mDeviceManager.sendCommandRequest(getBatteryCamera,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse().getBody().toString();
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						// A reply that does not mention the command name counts as a failure. The
						// item then gets the failure text and listeners are still notified.
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_battery_percent")){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								// Only an Integer battery value is accepted. Any other parsed type
								// shows the failure text.
								if(responsePair !=null && responsePair.second instanceof Integer){
									item.intValue = (Integer) responsePair.second;
									// a negative value means the camera could not report its battery level
									if(item.intValue < 0){
										item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
									}else{
										// For example, a reported 85 is shown as "85%".
										item.value =  String.valueOf(item.intValue) + "%";
									}
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}

								mListener.onDataSetChanged(item);

							} catch (Exception e) {

							}
						}
						else{
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A Volley error can carry no network response, for example on a timeout,
						// so the status and body are logged only when one is present.
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));						
						}
						// Every request failure sets the failure text and notifies the listener,
						// so the row never stays without a value.
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Gets the frequency used for LED flicker
	 * @param item
	 */
	private void getLEDFlicker(final ListChild item){

		SendCommand getLEDFlickerCommand = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_flicker");

		mDeviceManager.sendCommandRequest(getLEDFlickerCommand,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse().getBody().toString();
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_flicker")){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && (responsePair.second instanceof Integer
									|| responsePair.second instanceof Float)){
									// Going through Number accepts both Integer and Float replies,
									// and a Float is truncated, so 60.0 gives 60 and 59.9 gives
									// 59. Only exactly 60 shows the sixty hertz label; every other
									// value, including 0 or 59, shows fifty hertz.
									item.intValue = ((Number) responsePair.second).intValue();
									item.value =  item.intValue == 60 ?
													getSafeString(R.string.led_flicker_sixty_hertz) :
													getSafeString(R.string.led_flicker_fifty_hertz);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						}
						else{
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Get the camera night vision value
	 * @param item
	 */
	private void getNightVision(final ListChild item){

		SendCommand getNightVision = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_night_vision");

		// Use the camera's local IP when it is known
		if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
			// The local IP is set only when both the profile and its location exist. Otherwise the
			// command is sent without a device IP.
			getNightVision.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());	
		}

		// Only this request passes isLocal to sendCommandRequest. The others use the shorter
		// overload.
		mDeviceManager.sendCommandRequest(getNightVision,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse().getBody().toString();
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_night_vision")) {
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && responsePair.second instanceof Integer){
									handleNightVisionValue(item, (Integer) responsePair.second);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						} else {
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				},
				isLocal);
	}


	/**
	 * Sets the listChild as per night vision response value
	 * @param item
	 * @param nightVisionIntValue
	 */
	private void handleNightVisionValue(final ListChild item,
										int nightVisionIntValue)
	{
		// The night vision fields are filled before the PWM request is sent, so the caller can
		// notify listeners right away. The PWM reply later changes only secondaryIntValue and
		// notifies nothing here.
		item.intValue = nightVisionIntValue;
		item.value = getNightVisionStringFromIntValue(nightVisionIntValue);

		SendCommand getIRPWM = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_ir_pwm");

		mDeviceManager.sendCommandRequest(getIRPWM,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse().getBody().toString();
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_ir_pwm")){
							if (serverResponse.contains("0")){
								try {
									Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
									if(responsePair !=null && responsePair.second instanceof Integer){
										item.secondaryIntValue = (Integer) responsePair.second;
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
					}
				});
	}


	/**
	 * Get the night vision value for Hubble cameras
	 *
	 * @param getNightVision
	 */
	private void getNightVisionHubble(ActorMessage.GetNightVision getNightVision){

		final ListChild item = getNightVision.listChild;
		// The same command name is used for the reply check below, so the reply must echo
		// whichever command was sent, get_ir_mode or get_night_vision.
		final String command = getNightVision.useCommandIR ? "get_ir_mode" : "get_night_vision";
		SendCommand getNightVisionCommand = new SendCommand(settings.getString("string_PortalToken", null),
				regId, command);

		mDeviceManager.sendCommandRequest(getNightVisionCommand,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse().getBody().toString();
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains(command)){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && responsePair.second instanceof Integer){
									// The boxed Integer is unboxed here. Its value is stored as
									// intValue and also mapped to its display text.
									final int responseBody = (Integer) responsePair.second;
									handleNightVisionValueForHubble(item, responseBody);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						} else {
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Sets the listChild as per night vision response value
	 *
	 * @param item
	 * @param nightVisionIntValue
	 */
	private void handleNightVisionValueForHubble(final ListChild item, int nightVisionIntValue) {
		// Unlike handleNightVisionValue, this sets the displayed value only and sends no follow-up
		// get_ir_pwm request.
		item.intValue = nightVisionIntValue;
		item.value = getNightVisionStringFromIntValue(nightVisionIntValue);
	}
}
