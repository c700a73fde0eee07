/*
 * Answers each message by its type in receive, making blocking cloud calls through the Api
 * singleton with the stored key; the first matching instanceof branch answers, and any other
 * message gets null. The subscription check and the profile lookup both use profile(), which
 * fetches every device the key owns and matches on registration id. The subscription check then
 * reshapes that profile into a DeviceSubscription with Gson. Free trial errors are handled
 * differently: a lookup turns 404 into null and rethrows anything else, while an apply turns
 * errors into text. setRecording turns any exception into false.
 */
package com.jalbebex.devcomm.base.hubble.subscriptions;

import android.content.Context;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.command.PublishCommandRequestBody;
import base.hubble.command.PublishCommandTask;
import base.hubble.database.DeviceProfile;
import base.hubble.database.FreeTrial;
import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.subscriptions.DeviceSubscription;
import base.hubble.subscriptions.UserSubscription;

import com.google.gson.Gson;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.ApplyFreeTrialToDevice;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.CheckFreeTrialStatus;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.CheckSubscriptionStatus;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.DisableMotionVideoRecording;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.EnableMotionVideoRecording;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.GetSerializableDeviceProfile;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.GetUserSubscription;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Does the Verifier's steps, one message at a time, and answers each with what the Verifier
 * waits for: the camera's plan, the user's plans, the camera's free trial and profile from the
 * cloud; starting a free trial (null when started, else the error text); and switching the
 * camera's motion video recording (recording parameter 11 on, 01 off; true when the camera
 * took it).
 */
public class SubscriptionWorker extends Actor {
	/**
	 * Value sent with the set_recording_parameter command by setRecording.
	 */
	private static final String RECORDING_ON = "11";
	private static final String RECORDING_OFF = "01";

	/**
	 * Key sent with every cloud call and published command this worker makes.
	 */
	private final String apiKey;
	private final Device device;
	private final Context context;

	public SubscriptionWorker(String apiKey, Device device, Context context) {
		this.apiKey = apiKey;
		this.device = device;
		this.context = context;
	}

	/**
	 * Runs on the caller's thread and waits on the network. Each message type gets a different
	 * answer type, so the sender must cast to the one it expects.
	 */
	@Override
	public Object receive(Object message) {
		if (message instanceof CheckSubscriptionStatus) {
			SerializableDeviceProfile profile = profile(((CheckSubscriptionStatus) message).device);
			Gson gson = new Gson();
			// The JSON tree round trip copies fields into DeviceSubscription by matching JSON
			// names, and profile fields with no counterpart are dropped. The result is null when
			// no owned camera matched.
			return profile == null ? null : gson.fromJson(gson.toJsonTree(profile), DeviceSubscription.class);
		} else if (message instanceof GetSerializableDeviceProfile) {
			return profile(((GetSerializableDeviceProfile) message).device);
		} else if (message instanceof GetUserSubscription) {
			List<UserSubscription> plans = new ArrayList<>();
			UserSubscriptionPlanResponse.PlanResponse[] held = Api.getInstance().getService()
					.getUserSubscriptions(apiKey).getPlanResponse();
			// A null plan array yields an empty list, never null.
			if (held != null) {
				for (UserSubscriptionPlanResponse.PlanResponse plan : held) {
					plans.add(new UserSubscription(plan.getPlanID(), plan.getPlanState()));
				}
			}
			return plans;
		} else if (message instanceof CheckFreeTrialStatus) {
			try {
				return new FreeTrial(Api.getInstance().getService()
						.getFreeTrial(((CheckFreeTrialStatus) message).device.getRegistrationId(), apiKey).getData());
			} catch (RetrofitError e) {
				// Only an HTTP 404 means no trial. Other statuses, and network failures (which
				// have no response), propagate to the caller.
				if (e.getResponse() != null && e.getResponse().getStatus() == 404) {
					return null; // the camera never had a free trial
				}
				throw e;
			}
		} else if (message instanceof ApplyFreeTrialToDevice) {
			String registrationId = ((ApplyFreeTrialToDevice) message).device.getRegistrationId();
			// The registration id goes both in the path argument and in the request body.
			Models.RegId body = new Models.RegId();
			body.setRegID(registrationId);
			try {
				Api.getInstance().getService().applyFreeTrial(registrationId, apiKey, body);
				return null;
			} catch (RetrofitError e) {
				// The error body is parsed only when an HTTP response exists. With no response, or
				// no message in the body, the fixed fallback text is returned instead, so a
				// failure never answers null.
				Models.ApiResponse<?> error = e.getResponse() != null ? (Models.ApiResponse<?>) e.getBodyAs(Models.ApiResponse.class) : null;
				return error != null && error.getMessage() != null ? error.getMessage() : "free trial not applied";
			}
		} else if (message instanceof EnableMotionVideoRecording) {
			return setRecording(((EnableMotionVideoRecording) message).device, RECORDING_ON);
		} else if (message instanceof DisableMotionVideoRecording) {
			return setRecording(((DisableMotionVideoRecording) message).device, RECORDING_OFF);
		}
		return null;
	}

	/** The camera's profile as the cloud holds it, or null when the user has no such camera. */
	private SerializableDeviceProfile profile(DeviceProfile camera) {
		// No caching here: every lookup costs one request for the whole device list.
		Models.ApiResponse<List<SerializableDeviceProfile>> owned = Api.getInstance().getService().getDeviceProfiles2(apiKey);
		if (owned.getData() != null) {
			for (SerializableDeviceProfile profile : owned.getData()) {
				// Requires camera and its registration id to be non-null, since equals is called
				// on that id.
				if (camera.getRegistrationId().equals(profile.getRegistrationId())) {
					return profile;
				}
			}
		}
		// Also reached when the server's data list is null.
		return null;
	}

	private Boolean setRecording(DeviceProfile camera, String value) {
		PublishCommandTask task = new PublishCommandTask();
		task.setApiKey(apiKey);
		task.setRegistrationId(camera.getRegistrationId());
		task.setCommandRequestBody(new PublishCommandRequestBody.Builder()
				.setCommand("set_recording_parameter").setValue(value).create());
		try {
			String reply = task.execute().get();
			// Success needs the reply to contain the command name and a "0" character anywhere.
			// For example, "set_recording_parameter: 0" gives true, while a null reply or one
			// without the name gives false.
			return reply != null && reply.contains("set_recording_parameter") && reply.contains("0");
		} catch (Exception e) {
			// Any failure of the task or the wait gives false rather than an exception.
			return false;
		}
	}
}
