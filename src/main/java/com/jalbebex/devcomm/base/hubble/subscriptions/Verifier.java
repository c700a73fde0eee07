/*
 * Decides, for one device profile, whether motion video recording can be turned on through a paid
 * subscription, an active free trial or a newly applied free trial, and tells the requesting actor
 * the outcome. Verifier is an Actor that reacts to DoFlow messages. Each check is handed to a
 * SubscriptionWorker as a message, and the code blocks on the returned ListenableFuture. The
 * checks run in a fixed order, and the active-subscription check leaves its result in the
 * subscription field for later notifications. Worker errors are swallowed and read as a negative
 * answer, while the outcome goes back to the caller as notify messages that are not waited on.
 */
package com.jalbebex.devcomm.base.hubble.subscriptions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.database.DeviceProfile;
import base.hubble.database.FreeTrial;
import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.subscriptions.DeviceSubscription;
import base.hubble.subscriptions.UserSubscription;

import com.google.common.util.concurrent.ListenableFuture;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.ApplyFreeTrialToDevice;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.AskForConfirmationToApplyFreeTrial;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.AskForUseSDCardRecording;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.CheckFreeTrialStatus;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.CheckSubscriptionStatus;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.DisableMotionVideoRecording;
import base.hubble.subscriptions.DoFlow;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.EnableMotionVideoRecording;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.EnableSoundDetection;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.EnableTemperatureDetection;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.GetSerializableDeviceProfile;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.GetUserSubscription;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifyFreeTrialApplied;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifyFreeTrialNotApplied;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifyNoSubscriptionOrFreeTrial;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySDCardRecordingApplied;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySDCardRecordingNotApplied;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySubscriptionApplied;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySubscriptionExceedMaxAllowedNumber;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySubscriptionHasExpired;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.NotifySubscriptionNotApplied;

import java.util.ArrayList;
import java.util.List;

public class Verifier extends Actor {
	private static final String TAG = "Verifier";
	DeviceSubscription subscription = null; // stores the subscription that is
											// obtained from CheckSubscriptionStatus
	SubscriptionWorker worker;
	String apiKey;
	Device device;
	Context context;
	/**
	 * Limit compared with the count of devices that have a non-empty parent id; stays 0 with the
	 * three-argument constructor, so a single such device already exceeds it.
	 */
	int numberOfDevices;
	/**
	 * Plan ids that getHubbleTierPlan refuses to report; the five-argument constructor swaps the
	 * default empty list for the caller's reference.
	 */
	List<String> freePlanList = new ArrayList<String>();

	public Verifier() {

	}

	public Verifier(String apiKey, Device device, Context context) {
		super();
		this.apiKey = apiKey;
		this.device = device;
		this.context = context;
		worker = new SubscriptionWorker(apiKey, device, context);
	}

	public Verifier(String apiKey, Device device, Context context,
			int numberOfDevices, List<String> freePlanList) {
		super();
		this.apiKey = apiKey;
		this.device = device;
		this.context = context;
		this.numberOfDevices = numberOfDevices;
		this.freePlanList = freePlanList;
		worker = new SubscriptionWorker(apiKey, device, context);
	}

	/**
	 * Only DoFlow is handled, and its reply is the Boolean from subscriptionFlow; any other
	 * message gets null.
	 */
	@Override
	public Object receive(Object message) {
		if (message instanceof DoFlow) {
			DoFlow aboutTopic = (DoFlow) message;
			return subscriptionFlow(aboutTopic.getFrom(), aboutTopic.getDevice());
		}
		return null;
	}

	/**
	 * Returns true only when a recording-enable request succeeded; every path that notifies "not
	 * applied" or "none" returns false.
	 */
	boolean subscriptionFlow(Actor from, DeviceProfile device) {
		// a 0877 with a plan id is treated as permanently subscribed
		if (device.getModelId().equalsIgnoreCase("0877") && !TextUtils.isEmpty(device.getPlanId())) {
			Log.d(TAG, "877 has permanent subscription for this device already");
			Log.d(TAG, "enabling recording with user's subscription");
			boolean enableMotionVideoRecording = enableMotionVideoRecording(device);
			notifySubcriptionApplied(from, device, subscription);
			return enableMotionVideoRecording;
		}
		// Must run before the free-trial checks, because it also fills the subscription field that
		// the notification below sends.
		if (hasActiveSubscription(device)) {
			Log.d(TAG, "user has subscription for this device already");
			Log.d(TAG, "enabling recording with user's subscription");
			boolean enableMotionVideoRecording = enableMotionVideoRecording(device);
			notifySubcriptionApplied(from, device, subscription);
			return enableMotionVideoRecording;
		} else if (hasFreeTrialAlready(device)) {
			Log.d(TAG, "user already has an applied free trial");
			boolean enableMotionVideoRecording = enableMotionVideoRecording(device);
			notifyFreeTrialApplied(from, device);
			return enableMotionVideoRecording;
		} else if (hasNeverHadFreeTrial(device)) {
			Log.d(TAG, "user has never had free trial. check subscription ...");
			List<UserSubscription> userSubscription = getUserSubscription(device);
			// Any non-empty subscription list ends the flow with false, whether or not a paid plan
			// is found below.
			if (userSubscription != null && userSubscription.size() != 0) {
				String hubblePlan = getHubbleTierPlan(userSubscription);
				if (hubblePlan != null) {
					Log.d(TAG, "user subscription plan is " + hubblePlan);
					List<Device> devices = DeviceSingleton.getInstance()
							.getDevices();
					if (devices != null && devices.size() > 0) {
						// Counts devices with a parent id. With numberOfDevices 2 and three such
						// devices, 3 > 2 and the caller gets the exceed notice; the flow still
						// returns false.
						int freePlanCount = 0;
						for (Device d : devices) {
							if (d.getProfile().getParentId() != null
									&& !d.getProfile().getParentId().isEmpty()) {
								freePlanCount++;
							}
						}
						if (!TextUtils.isEmpty(hubblePlan)
								&& freePlanCount > numberOfDevices) {
							notifySubscriptionExceedMaxAllowedNumber(from);
						}
					}
				}
				Log.d(TAG,
						"user has bought subscription. not apply free trial.");
				return false; // user bought
								// sub
			} else {
				Log.d(TAG, "user has no subscriptions. check free trial quota ...");
				SerializableDeviceProfile serialDeviceProfile = getSerializableDeviceProfile(device);
				boolean freeTrialExpired = false;
				// A trial whose status equals "expire", ignoring case, blocks the offer even when
				// quota remains.
				if (serialDeviceProfile != null
						&& serialDeviceProfile.getDeviceFreeTrial() != null) {
					if (serialDeviceProfile.getDeviceFreeTrial().getStatus()
							.equalsIgnoreCase("expire")) {
						freeTrialExpired = true;
					}
				}
				// A null profile (worker failure), an expired trial or a quota of 0 all lead to
				// the "no subscription, no trial" notice.
				if (serialDeviceProfile != null
						&& freeTrialExpired == false
						&& serialDeviceProfile.free_trial_quota > 0) {
					Log.i(TAG, "Device has "
							+ serialDeviceProfile.free_trial_quota
							+ " free trial remaining, ASK user to apply");
					// ask if the user wants to start the free trial
					if (!device.getModelId().equalsIgnoreCase("0877") 
							&& userWantsToStartFreeTrial(from)) {
						String status = freeTrialAppliedToDevice(device);
						// freeTrialAppliedToDevice returns null when the worker call throws or
						// replies null, since toString on null throws and is caught; otherwise it
						// returns the reply text, which is forwarded as the error.
						if (status == null) { // gets error text if free trial is not successfully applied.
							Log.d(TAG, "free trial applied");
							boolean enableMotionVideoRecording = enableMotionVideoRecording(device);
							notifyFreeTrialApplied(from, device);
							return enableMotionVideoRecording;
						} else {
							Log.d(TAG, "unable to apply free trial");
							notifyFreeTrialNotApplied(from, device, status);
							return false;
						}
					} else { // user does not want to apply free trial, just return false to end the flow
						Log.d(TAG, "user does not want to apply free trial");
						return false;
					}
				} else { // device does not have free trial remaining
					Log.i(TAG, "Device do not have any free trial remaining, DO NOT ASK user to apply");
					notifyUserOfNoSubscriptionAndNoFreeTrial(from, device);
					return false;
				}
			}
		} else { 
			Log.d(TAG, "user does not have either free trial or subscription to apply.");
			notifyUserOfNoSubscriptionAndNoFreeTrial(from, device);
			return false;
		}
	}

	private SerializableDeviceProfile getSerializableDeviceProfile(
			DeviceProfile device) {
		// Blocks this actor until the worker answers; any exception, including a failed cast,
		// yields null.
		ListenableFuture<Object> future = worker
				.send(new GetSerializableDeviceProfile(device));

		SerializableDeviceProfile serializableDeviceProfile;
		try {
			serializableDeviceProfile = (SerializableDeviceProfile) future
					.get();
			return serializableDeviceProfile;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Keeps the last active subscription in list order, not the newest by date. For [A active
	 * "p1", B active "f1"] with "f1" in freePlanList, B is kept, counts as free, and the result is
	 * null even though A is paid.
	 */
	private String getHubbleTierPlan(List<UserSubscription> userSubscription) {
		UserSubscription mostRecentSubscription = null;
		for (UserSubscription subscription : userSubscription) {
			if (subscription.getState() != null
					&& subscription.getState().compareToIgnoreCase("active") == 0) {
				mostRecentSubscription = subscription;
			}
		}
		if (mostRecentSubscription != null) {
			// The null check on mostRecentSubscription repeats the outer one; the real filters
			// here are the null plan id and the free-plan list.
			boolean isFreeSKU = freePlanList.contains(mostRecentSubscription
					.getPlanId());
			if (mostRecentSubscription != null
					&& mostRecentSubscription.getPlanId() != null && !isFreeSKU) {
				return mostRecentSubscription.getPlanId();
			}
		}
		return null;
	}

	/**
	 * Blocks on the worker and stores the reply in the subscription field, overwriting any earlier
	 * value. A null subscription, a null or empty plan id, or a plan id containing "freemium"
	 * counts as not subscribed.
	 */
	boolean hasActiveSubscription(DeviceProfile device) {
		// send inner message to worker to check subscription
		// need to block to get the result
		ListenableFuture<Object> future = worker
				.send(new CheckSubscriptionStatus(this, device));
		try {
			subscription = (DeviceSubscription) future.get();
			if (subscription == null || subscription.getPlanId() == null
					|| subscription.getPlanId().isEmpty()
					|| subscription.getPlanId().contains("freemium"))
				return false;
			else
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	List<UserSubscription> getUserSubscription(DeviceProfile device) {
		ListenableFuture<Object> future = worker
				.send(new GetUserSubscription(this, device));

		try {
			// Unchecked cast; a reply of another type throws ClassCastException inside the try and
			// gives null.
			List<UserSubscription> userSubscription = (List<UserSubscription>) future
					.get();
			return userSubscription;
		} catch (Exception e) {

		}
		return null;
	}

	boolean hasNeverHadFreeTrial(DeviceProfile device) {
		ListenableFuture<Object> future = worker
				.send(new CheckFreeTrialStatus(this, device));
		try {
			// A null FreeTrial means "never had one"; a worker exception gives false, so a failed
			// lookup is not read as a fresh user.
			FreeTrial freeTrial = (FreeTrial) future.get();
			if (freeTrial == null) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	boolean hasFreeTrialAlready(DeviceProfile device) {
		ListenableFuture<Object> future = worker
				.send(new CheckFreeTrialStatus(this, device));
		try {
			// Needs both a record and isActive(); an expired record gives false here and also
			// false in hasNeverHadFreeTrial.
			FreeTrial freeTrial = (FreeTrial) future.get();
			if (freeTrial != null && freeTrial.isActive())
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Any non-null reply counts as success, whatever its value.
	 */
	boolean disableMotionVideoRecording(DeviceProfile device) {
		try {
			Object resp = worker
					.send(new DisableMotionVideoRecording(device)).get();
			if (resp != null)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Unboxes the reply; a null or non-Boolean reply throws, is caught and becomes false.
	 */
	boolean enableMotionVideoRecording(DeviceProfile device) {
		try {
			return (Boolean) worker
					.send(new EnableMotionVideoRecording(device)).get();
		} catch (Exception e) {

		}
		return false;
	}

	boolean enableSoundDetection(DeviceProfile device) {
		try {
			// Same success rule as disableMotionVideoRecording: any non-null reply is true.
			Object resp = worker.send(new EnableSoundDetection(device)).get();
			if (resp != null)
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	boolean enableTemperatureDetection(DeviceProfile device) {
		try {
			// Any non-null reply is read as success, and an exception as failure.
			Object resp = worker.send(new EnableTemperatureDetection(device))
					.get();
			if (resp != null)
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	String freeTrialAppliedToDevice(DeviceProfile device) {
		try {
			Object resp = worker.send(new ApplyFreeTrialToDevice(device)).get();
			return resp.toString();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Blocks until the requesting actor answers the confirmation question; a null or non-Boolean
	 * answer throws, is caught and becomes false.
	 */
	boolean userWantsToStartFreeTrial(Actor from) {
		try {
			Object resp = from.send(
					new AskForConfirmationToApplyFreeTrial(this)).get();
			return (Boolean) resp;
		} catch (Exception e) {

		}
		return false;
	}

	boolean isUserWantsToUseSDCardRecording(Actor from, DeviceProfile device) {
		try {
			// Asks the requesting actor and blocks on the answer; null, non-Boolean or failed
			// replies give false.
			Object resp = from.send(new AskForUseSDCardRecording(device)).get();
			return (Boolean) resp;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Ignores both arguments and always returns true.
	 */
	boolean userWantsToApplySubscription(Actor from,
			DeviceSubscription sub) {
		return true;
	}

	/**
	 * Sends whatever the last hasActiveSubscription call left in the subscription field, which may
	 * be null.
	 */
	void notifyUserOfSubscriptionExpiry(Actor from) {

		from.send(new NotifySubscriptionHasExpired(this, subscription));
	}

	/**
	 * Each notify method sends one message to the requesting actor and drops the returned future,
	 * so this actor does not wait for it to be handled.
	 */
	void notifyUserOfNoSubscriptionAndNoFreeTrial(Actor from,
			DeviceProfile device) {
		from.send(new NotifyNoSubscriptionOrFreeTrial(this, device));
	}

	void notifySubcriptionApplied(Actor from, DeviceProfile device,
			DeviceSubscription subscription) {
		// Uses the subscription parameter, not the field; subscriptionFlow passes the field, which
		// is only set after hasActiveSubscription has run.
		from.send(new NotifySubscriptionApplied(this, device, subscription));
	}

	void notifySubscriptionNotApplied(Actor from, DeviceProfile device) {
		from.send(new NotifySubscriptionNotApplied(this, device));
	}

	void notifyFreeTrialApplied(Actor from, DeviceProfile device) {
		from.send(new NotifyFreeTrialApplied(this, device));
	}
	
	void notifyFreeTrialNotApplied(Actor from, DeviceProfile device, String error) {
		// The error text is whatever freeTrialAppliedToDevice returned.
		from.send(new NotifyFreeTrialNotApplied(this, device, error));
	}

	void notifySDCardRecordingApplied(Actor from, DeviceProfile device) {
		from.send(new NotifySDCardRecordingApplied(this, device));
	}
	
	void notifySDCardRecordingNotApplied(Actor from, DeviceProfile device,
			String error) {
		from.send(new NotifySDCardRecordingNotApplied(this, device, error));
	}
	
	void notifySubscriptionExceedMaxAllowedNumber(Actor from){
		// Unlike the other notifications, this message carries neither this actor nor a device.
		from.send(new NotifySubscriptionExceedMaxAllowedNumber());
	}
}
