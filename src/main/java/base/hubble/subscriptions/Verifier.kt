/*
 * Decides whether motion video recording is turned on for a camera, based on its subscription and
 * free-trial state. A DoFlow message reaching receive starts subscriptionFlow, which runs a fixed
 * chain of checks and then enables or disables recording and tells the requesting actor the
 * outcome. Each check sends a message to the SubscriptionWorker and blocks on the returned future
 * with get(). hasActiveSubscription also stores the fetched DeviceSubscription in the subscription
 * field, and the subscription branch reads that field right after the check returns true. The
 * remaining methods each wrap one worker request or one message to the requestor.
 */
package base.hubble.subscriptions

import android.util.Log

import base.hubble.database.DeviceProfile
import base.hubble.devices.SerializableDeviceProfile

import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.Device
import com.jalbebex.devicecommunication.DeviceSingleton

/**
 * An actor whose apiKey and device are handed only to the worker built in init; subscriptionFlow
 * takes its device and manually flag from the DoFlow message instead.
 */
class Verifier(val apiKey: String, val device: Device, val manually: Boolean): Actor() {

    /**
     * Created once in init, and every subscription, trial and recording request goes through it.
     */
    val worker: SubscriptionWorker
    /**
     * Holds the last DeviceSubscription fetched by hasActiveSubscription; it stays null until a
     * fetch succeeds and keeps its old value if get() throws.
     */
    var subscription: DeviceSubscription? = null
    /**
     * Maps a plan id to the largest number of parent cameras it allows, e.g. "hubble-tier3" allows
     * 10; plan ids not in the map skip the limit check.
     */
    var hubbleTierMap: HashMap<String, Int> = hashMapOf(
        "hubble-tier1" to 4,
        "hubble-tier1-yearly" to 4,
        "hubble-tier2" to 4,
        "hubble-tier2-yearly" to 4,
        "hubble-tier3" to 10,
        "hubble-tier3-yearly" to 10
    )

    companion object {
        val TAG = Verifier::class.java.name
    }
    init {
        worker = SubscriptionWorker(apiKey, device)
    }

    /**
     * Only DoFlow is handled, returning the flow's Boolean; any other message is answered with
     * Unit.
     */
    override fun receive(m: Any): Any {
        if (m is DoFlow) {
            return subscriptionFlow(m.from, m.device, m.manually)
        }
        return Unit
    }

    /**
     * Returns true only on the branches that enable recording; each branch also calls enable or
     * disable, so the camera state matches the returned value.
     */
    fun subscriptionFlow(requestor: Actor, device: DeviceProfile, manually: Boolean): Boolean {
        var isActivated = false

        // states of the device
        // user has subscription
        if (hasActiveSubscription(device)) {
            Log.d(TAG, "user has subscription for this device already")

            // enable MVR
            Log.d(TAG, "enabling recording with user's subscription")
            enableMotionVideoRecording(device)
            // The !! holds because hasActiveSubscription returned true only after it set
            // subscription to a value with a non-empty planId.
            notifySubcriptionApplied(requestor, device, subscription!!)

            isActivated = true

        // user has free trial of this device already
        } else if (hasFreeTrialAlready(device)) {
            Log.d(TAG, "user already has an applied free trial")
            enableMotionVideoRecording(device)
            notifyFreeTrialApplied(requestor, device)

            isActivated = true
        //user has never had free trial
        } else if (hasNeverHadFreeTrial(device)) {
            // True only when the worker returns a null FreeTrial; if the query throws it is false,
            // and the flow falls through to the later branches.
            Log.d(TAG, "user has never had free trial. check subscription ...")
            val subcriptions = getUserSubscription(device)
            // A failed query (null) and an empty list are both treated as having no subscription.
            if (subcriptions.isNullOrEmpty()) {
                Log.d(TAG, "user has no subscriptions. check free trial quota ...")
                val deviceProfileSerializer = getSerializableDeviceProfile(device)

                // device has free trial quota available
                if (deviceProfileSerializer != null && deviceProfileSerializer.free_trial_quota > 0) {
                    // A null profile from a failed fetch counts the same as a zero quota, so the
                    // user is not asked.
                    Log.i(TAG, "Device has ${deviceProfileSerializer.free_trial_quota} free trial remaining, ASK user to apply")
                    // ask user to apply free trial or not
                    if (userWantsToStartFreeTrial(requestor)) {
                        // apply free trial for device.
                        val errorMessage = freeTrialAppliedToDevice(device)
                        // The worker signals success with a null result; any non-null string is
                        // the error passed to the requestor.
                        if (errorMessage == null) {
                            Log.d(TAG, "free trial applied")

                            enableMotionVideoRecording(device)
                            notifyFreeTrialApplied(requestor, device)

                            isActivated = true
                        } else {
                            Log.d(TAG, "unable to apply free trial")

                            disableMotionVideoRecording(device)
                            notifyFreeTrialNotApplied(requestor, device, errorMessage)

                            isActivated = false
                        }
                    } else {
                        Log.d(TAG, "user does not want to apply free trial")

                        disableMotionVideoRecording(device)

                        isActivated = false
                    }
                }
                // no free trial available
                else {
                    Log.i(TAG, "Device do not have any free trial remaining, DO NOT ASK user to apply")

                    disableMotionVideoRecording(device)

                    isActivated = false
                }
            } else {
                // check number of cameras against the plan's limit
                val planId = getHubbleTierPlan(subcriptions)
                // null when there is no active plan or only "freemium"; the camera count is then
                // skipped, but the manually check below still runs.
                if (planId != null) {
                    Log.d(TAG, "user subscription plan is ${planId}")

                    val allCameras = DeviceSingleton.getDevices()
                    if (allCameras != null && allCameras.size > 0) {
                        // Counts cameras whose parentId is null or empty; e.g. 6 cameras with one
                        // child gives 5, which exceeds the limit of 4 for "hubble-tier1" and
                        // triggers the notice.
                        var numOfParents = 0
                        for (camera in allCameras) {
                            val childID = camera.profile.parentId
                            if (childID == null || childID == "") {
                                numOfParents = numOfParents + 1
                            }
                        }
                        if (hubbleTierMap.contains(planId)) {
                            if (numOfParents > hubbleTierMap[planId]!!) {
                                // The notice does not change the outcome; recording still depends
                                // only on the manually flag below.
                                notifySubscriptionExceedMaxAllowedNumber(requestor)
                            }
                        }
                    }

                }

                // if the device is turned on manually, enable recording
                if (manually) {
                    Log.d(TAG, "user has bought subscription. but mvr is turned on manually.")
                    enableMotionVideoRecording(device)

                    isActivated = true

                } else {
                    Log.d(TAG, "user has bought subscription. not apply free trial.")
                    // user has subscribed for other devices but not for this device

                    disableMotionVideoRecording(device)

                    isActivated = false
                }

            }
        } else if (hasFreeTrialAlready(device)) {
            Log.d(TAG, "user already has an applied free trial")
            enableMotionVideoRecording(device)
            notifyFreeTrialApplied(requestor, device)

            isActivated = true

        } else {
            Log.d(TAG, "user does not have either free trial or subscription to apply.")
            // user does not have free trial left
            disableMotionVideoRecording(device)
            // Reached when a trial exists but is expired, or when the free-trial queries throw.
            notifyUserOfNoSubscriptionAndNoFreeTrial(requestor, device)

            isActivated = false
        }

        return isActivated
    }

    /**
     * Any exception from the future or the cast becomes null, which the caller treats as having no
     * quota.
     */
    private fun getSerializableDeviceProfile(device: DeviceProfile): SerializableDeviceProfile? {
        val checkFuture = worker.send(GetSerializableDeviceProfile(device))
        val ret = try {
            checkFuture.get() as SerializableDeviceProfile?
        } catch (e: Exception) {
            null
        }
        return ret
    }

    /**
     * Keeps the last entry whose state is "active"; e.g. [active tier1, cancelled tier3, active
     * tier2] yields "hubble-tier2". The "freemium" comparison here is case-sensitive.
     */
    private fun getHubbleTierPlan(subscriptions: List<UserSubscription>?): String? {
        var mSub: UserSubscription? = null
        for (sub: UserSubscription in subscriptions.orEmpty()) {
            if (sub.getState().equals("active")) {
                mSub = sub
            }
        }
        var ret: String? = null
        if (mSub != null && mSub.getPlanId() != null && !mSub.getPlanId()!!.equals("freemium")) {
            ret = mSub.getPlanId()
        }
        return ret
    }

    /**
     * No try block, so an exception from get() or the cast reaches the caller.
     */
    fun applySDCardRecordingForDevice(device: DeviceProfile): String? {
        return worker.send(EnableMotionVideoRecordingOnSDCard(device)).get() as String?
    }

    /**
     * Besides returning true for a paid plan, this updates the subscription field; exceptions
     * leave ret false.
     */
    fun hasActiveSubscription(deviceProfile: DeviceProfile): Boolean {
        var ret: Boolean = false

        val checkfuture = worker.send(CheckSubscriptionStatus(this, deviceProfile))
        try {
            subscription = checkfuture.get() as DeviceSubscription?

            val planId = subscription?.planId
            // A null, empty or "freemium" planId in any letter case counts as no paid
            // subscription.
            if (planId != null && !planId.isEmpty() && !planId.equals("freemium", ignoreCase = true)) {
                ret = true
            } else {
                ret = false
            }
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * An exception from get() or the cast leaves the result null.
     */
    fun getUserSubscription(deviceProfile: DeviceProfile): List<UserSubscription>? {
        var ret: List<UserSubscription>? = null

        val checkfuture = worker.send(GetUserSubscription(this, deviceProfile))
        try {
            ret = checkfuture.get() as List<UserSubscription>?

        } catch (e: Exception) { }

        return ret
    }

    fun hasNeverHadFreeTrial(device: DeviceProfile) : Boolean {
        var ret : Boolean = false

        val checkfuture = worker.send(CheckFreeTrialStatus(this, device))
        try {
            var mfreeTrial = checkfuture.get() as FreeTrial?

            if (mfreeTrial == null) {
                ret = true
            } else {
                ret = false
            }

        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * True only for a non-null trial that is not expired; each call sends its own
     * CheckFreeTrialStatus, so one flow can query the worker more than once.
     */
    fun hasFreeTrialAlready(device: DeviceProfile) : Boolean {
        var ret : Boolean = false

        val checkfuture = worker.send(CheckFreeTrialStatus(this, device))
        try {
            var mfreeTrial = checkfuture.get() as FreeTrial?

            if (mfreeTrial != null) {
                if (!mfreeTrial.isExpired) {
                    ret = true
                }
            } else {
                ret = false
            }

        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * Returns true when the worker's future yields any non-null value; exceptions from get() are
     * not caught.
     */
    fun disableMotionVideoRecording(device: DeviceProfile) : Boolean {
        return worker.send(DisableMotionVideoRecording(device)).get() != null
    }

    fun enableMotionVideoRecording(device: DeviceProfile): Boolean {
        return worker.send(EnableMotionVideoRecording(device)).get() != null
    }

    fun enableMotionVideoRecordingOnSDCard(device: DeviceProfile): Boolean {
        return worker.send(EnableMotionVideoRecordingOnSDCard(device)).get() != null
    }

    fun disableMotionVideoRecordingOnSDCard(device: DeviceProfile): Boolean {
        return worker.send(DisableMotionVideoRecordingOnSDCard(device)).get() != null
    }

    fun enableSoundDetection(device: DeviceProfile): Boolean {
        return worker.send(EnableSoundDetection(device)).get() != null
    }

    fun enableTemperatureDetection(device: DeviceProfile): Boolean {
        return worker.send(EnableTemperatureDetection(device)).get() != null
    }

    /**
     * Blocks until the worker answers, and a null answer means the trial was applied.
     */
    fun freeTrialAppliedToDevice(device: DeviceProfile) : String? {
        val f = worker.send(ApplyFreeTrialToDevice(device))
        var errorMessage = f.get() as String?

        return errorMessage
    }

    /**
     * Returns true without contacting the requestor.
     */
    fun userWantsToApplySubscription(requestor: Actor, subscription: DeviceSubscription):Boolean {
        return true
    }

    /**
     * Blocks until the requestor answers; an exception or a non-Boolean answer counts as a
     * refusal.
     */
    fun userWantsToStartFreeTrial(requestor: Actor):Boolean {
        try {
            return requestor.send(AskForConfirmationToApplyFreeTrial(this)).get() as Boolean
        } catch (e: Exception) { }

        return false
    }

    /**
     * As with the free-trial prompt, a failure or non-Boolean reply counts as no.
     */
    fun isUserWantsToUseSDCardRecording(requestor: Actor, device: DeviceProfile): Boolean {
        try {
            return requestor.send(AskForUseSDCardRecording(device)).get() as Boolean
        } catch (e: Exception) { }

        return false
    }

    /**
     * The !! throws if no subscription has been fetched yet.
     */
    fun notifyUserOfSubscriptionExpiry(requestor: Actor) {
        requestor.send(NotifySubscriptionHasExpired(this, subscription!!))
    }

    fun notifyUserOfNoSubscriptionAndNoFreeTrial(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifyNoSubscriptionOrFreeTrial(this, device))
    }

    fun notifySubcriptionApplied(requestor: Actor, device: DeviceProfile, subscription: DeviceSubscription) {
        requestor.send(NotifySubscriptionApplied(this, device, subscription))
    }

    fun notifySubscriptionNotApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifySubscriptionNotApplied(this, device))
    }

    fun notifyFreeTrialApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifyFreeTrialApplied(this, device))
    }

    fun notifyFreeTrialNotApplied(requestor: Actor, device: DeviceProfile, errorMessage: String?) {
        requestor.send(NotifyFreeTrialNotApplied(this, device, errorMessage))
    }

    fun notifySDCardRecordingApplied(requestor: Actor, device: DeviceProfile) {
        requestor.send(NotifySDCardRecordingApplied(this, device))
    }

    fun notifySDCardRecordingNotApplied(requestor: Actor, device: DeviceProfile, errorMessage: String?) {
        requestor.send(NotifySDCardRecordingNotApplied(this, device, errorMessage))
    }

    /**
     * The message carries no sender, unlike the other notifications.
     */
    fun notifySubscriptionExceedMaxAllowedNumber(requestor: Actor) {
        requestor.send(NotifySubscriptionExceedMaxAllowedNumber())
    }

}
