/*
 * Turns device profiles fetched through Api into Device objects, each pairing a profile with a
 * communicator, and keeps only profiles whose registration id starts with "01" or "06". The build
 * overloads either make a new communicator through DeviceImplFactory or reuse a given one. sync
 * always fetches uncached and, for each profile, reuses the communicator of the old device with
 * the same registration id unless the local IP has changed. getDevices returns null instead of an
 * empty list, and the actor hands CreateDevice messages to build.
 */
package com.jalbebex.devicecommunication

import android.content.Context
import android.util.Log

import base.hubble.Api
import base.hubble.database.DeviceLocation
import base.hubble.database.DeviceProfile

import com.jalbebex.actors.Actor
import com.jalbebex.devicecommunication.impl.DeviceImplFactory

class DeviceFactory(val apiKey: String, val context: Context) {
    private val actor = object : Actor() {
        override fun receive(m: Any?) = when(m) {
            is CreateDevice -> build(m.device)
            else -> Unit
        }
    }
    private data class CreateDevice(val device: DeviceProfile)

    /**
     * Creates a fresh communicator from the profile and apiKey for each call.
     */
    fun build(deviceProfile: DeviceProfile) = Device(deviceProfile, DeviceImplFactory.create(deviceProfile, apiKey))

    /**
     * Wraps an existing communicator, so its connection state carries over to the new Device.
     */
    fun build(deviceProfile: DeviceProfile, communicator: IDeviceCommunicator) = Device(deviceProfile, communicator)

    // isInSameLocation is calculated based on device localIP on device profile
    fun sync(oldDeviceList: List<Device>) = Api.getInstance().getDeviceProfiles(apiKey, false)?.let { profiles ->
        profiles.filter { it.registrationId.startsWith("01") || it.registrationId.startsWith("06") }
                .map { profile ->
                        val oldDevice = oldDeviceList.firstOrNull { device ->
                            device.profile.registrationId == profile.registrationId
                        }
                    // An old device whose registration id matches keeps its communicator unless
                    // the location check below fails.
                    if (oldDevice != null) {
                        // When the new profile has no deviceLocation, let yields null and the
                        // elvis branch reuses the old communicator.
                        profile.deviceLocation?.let {
                            if(isInSameLocation(oldDevice.profile.deviceLocation, profile.deviceLocation)) {
                                build(profile, oldDevice.communicator)
                                }else {
                                Log.i(TAG,"DeviceFactory: is not in same location, " +
                                        "build new for device: ${profile.registrationId}, local ip: ${profile.deviceLocation.localIp}")
                                // For example, an old local IP that differs from the new one gets
                                // a new communicator here instead of the old one.
                                build(profile)
                            }
                        }?: build(profile, oldDevice.communicator)
                    } else {
                            Log.i(TAG,"DeviceFactory: oldDevice null, " +
                                    "build new device communicator for device: ${profile.registrationId}, local ip: ${profile.deviceLocation?.localIp}")
                        build(profile)
                        }
                }
    } ?: listOf()

    private fun isInSameLocation(oldLocation: DeviceLocation, newLocation: DeviceLocation) : Boolean {
        // Compares the two local IPs without regard to case.
        return newLocation?.localIp!!.equals(oldLocation?.localIp, ignoreCase = true)
    }
    private fun getAndCreateDevices(fromCache: Boolean) = Api.getInstance().getDeviceProfiles(apiKey, fromCache)?.let { profiles ->
           profiles.filter { it.registrationId.startsWith("01") || it.registrationId.startsWith("06") }
                .map(::build)
    }

    // Retries without the cache only when the cached lookup gave no list at all; empty lists become null
    fun getDevices(fromCache: Boolean) = getAndCreateDevices(fromCache).let {
        if (it == null && fromCache) getAndCreateDevices(false)?.let { devices -> if(devices.size > 0) devices else null }
        else it?.takeIf { it.count() > 0 }
    }

    companion object {
        var TAG: String = "DeviceFactory"
    }
}
