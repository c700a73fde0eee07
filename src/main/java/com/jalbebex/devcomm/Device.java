/*
 * Wraps one camera's DeviceProfile and IDeviceCommunicator and sends commands and reachability
 * checks to the camera. Most public methods post a message object to an Actor. The actor's receive
 * method picks the communicator call by the message's class, and whatever it returns becomes the
 * value of the future from actor.send. Blocking callers wait on that future, print any
 * InterruptedException or ExecutionException, and fall back to null, false or an error pair.
 * Ordering uses the profile name and equality uses the registration id. A set of helpers builds
 * HTTP URL templates from the profile's local IP or from a loopback port.
 */
package com.jalbebex.devcomm;

import android.util.Pair;

import base.hubble.database.DeviceProfile;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.IDeviceCommunicator;
import com.jalbebex.devcomm.models.IIpDevice.DeviceRequest;
import com.jalbebex.devcomm.models.IIpDevice.DeviceRequestForStatus;
import com.jalbebex.devcomm.models.IIpDevice.SetupDeviceRequest;
import com.jalbebex.devcomm.models.IIpDevice.VariadicDeviceRequest;
import com.jalbebex.devcomm.models.WifiAccessPoint;
import com.jalbebex.devcomm.models.device.CheckForDeviceInSameNetwork;
import com.jalbebex.devcomm.models.device.CheckForDeviceRemotely;
import com.jalbebex.devcomm.models.device.SendCommandForResult;
import com.jalbebex.devcomm.models.device.SendCommandForResultAsync;
import com.jalbebex.devcomm.models.device.SendCommandForStatus;
import com.jalbebex.devcomm.models.device.SendVariadicCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class Device implements Comparable<Device> {

    /**
     * Read directly by compareTo, equals and the URL builders, so it must be set before any of
     * those are called; only hashCode checks it for null.
     */
    DeviceProfile profile;
    IDeviceCommunicator communicator;
    /**
     * Returns null for any message class not listed below, and also when waiting on the
     * communicator is interrupted or fails, so callers must be ready for a null result.
     */
    Actor actor = new Actor() {
        @Override
        public Object receive(Object msg) {
            try {
                if (msg instanceof SendCommandForResult) {
                    SendCommandForResult sendCommandForResult = (SendCommandForResult) msg;
                    // Blocks inside receive until the communicator's future completes, so the
                    // actor's future resolves to the final result rather than to another future.
                    return communicator.send(new DeviceRequest(this, sendCommandForResult.commandName, sendCommandForResult.value, sendCommandForResult.setup)).get();
                } else if (msg instanceof SendCommandForResultAsync) {
                    SendCommandForResultAsync asyncRequest = (SendCommandForResultAsync) msg;
                    // Hands back the communicator's future without waiting on it, so this branch
                    // never blocks the actor.
                    return communicator.send(new DeviceRequest(this, asyncRequest.commandName, asyncRequest.value, asyncRequest.setup));
                } else if (msg instanceof SendCommandForStatus) {
                    DeviceRequestForStatus statusRequest = (DeviceRequestForStatus) msg;
                    // Like the async branch, this returns an unresolved future;
                    // sendCommandGetStatus unwraps it with a second get().
                    return communicator.send(new DeviceRequestForStatus(this, statusRequest.commandName, statusRequest.value, statusRequest.setup));
                } else if (msg instanceof SendVariadicCommand) {
                    VariadicDeviceRequest variadicRequest = (VariadicDeviceRequest) msg;
                    return communicator.send(new VariadicDeviceRequest(this, variadicRequest.commandName, variadicRequest.params)).get();
                } else if (msg instanceof CheckForDeviceInSameNetwork) {
                    CheckForDeviceInSameNetwork localCheck = (CheckForDeviceInSameNetwork) msg;
                    // When force is set, a fresh local check runs before the flag is read;
                    // otherwise the communicator's current value is returned.
                    if (localCheck.force)
                        communicator.forceLocalCheck();
                    return communicator.isAvailableLocally();
                } else if (msg instanceof CheckForDeviceRemotely) {
                    CheckForDeviceRemotely remoteCheck = (CheckForDeviceRemotely) msg;
                    // Same pattern as the local check, applied to remote reachability.
                    if (remoteCheck.force)
                        communicator.forceRemoteCheck();
                    return communicator.isAvailableRemotely();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    public Device(DeviceProfile profile, IDeviceCommunicator communicator) {
        this.profile = profile;
        this.communicator = communicator;
    }

    public Device() {

    }

    public DeviceProfile getProfile() {
        return profile;
    }

    public IDeviceCommunicator getCommunicator() {
        return communicator;
    }

    @Override
    public int compareTo(Device another) {
        // Sorts devices alphabetically by profile name, using String.compareTo, which is
        // case-sensitive.
        return this.profile.name.compareTo(another.profile.name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device) {
            // Two devices are equal when their profiles carry equal registration ids, which
            // matches how hashCode is built.
            return this.profile.getRegistrationId().equals(((Device) obj).profile.registrationId);
        } else
            return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the identity hash when there is no profile or no registration id, so such devices
        // hash like plain objects.
        if (profile != null && profile.getRegistrationId() != null)
            return profile.getRegistrationId().hashCode();
        return super.hashCode();
    }

    public String getSDCardVideoFile(String name) {
        // An empty name returns an empty string instead of a URL that ends in "/sdcard/".
        if (name.isEmpty()) {
            return "";
        } else {
            return "http://" + profile.getDeviceLocation().getLocalIp() + ":8080/sdcard/" + name;
        }
    }

    public String getLocalFilePrefixURL() {
        // The %s is filled in later with String.format; for example, formatting with "a.flv" gives
        // ".../sdcard/a.flv" on port 8080 of the local IP.
        return "http://" + profile.getDeviceLocation().getLocalIp() + ":8080/sdcard/%s";
    }

    public String getNeoLocalFilePrefixURL(String port) {
        return "http://127.0.0.1:" + port + "/sdcard/%s";
    }

    public String getSDCardVideoFileStatus() {
        return "http://" + profile.getDeviceLocation().getLocalIp() + "/?action=command&command=sd_localfileplay&value=%s";
    }

    public String getNeoSDCardVideoFileStatus(String port) {
        return "http://127.0.0.1:" + port + "/?action=command&command=sd_localfileplay&value=%s";
    }

    public void setIsAvailableLocally(boolean isAvailableLocally) {
        if (communicator != null)
            communicator.setIsAvailableLocally(isAvailableLocally);
    }

    public Pair<String, Object> sendCommandGetValue(String commandName, String value, String setup) {
        ListenableFuture<Object> future = actor.send(new SendCommandForResult(commandName, value, setup));
        // Returned when the wait fails; its second value of -1 is what sendCommandGetSuccess
        // treats as failure.
        Pair<String, Object> errorResult = new Pair<>("error", -1);
        try {
            return (Pair<String, Object>) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return errorResult;
    }

    public Pair<String, Object> setup(WifiAccessPoint wifi) {
        new SetupDeviceRequest(actor, new WifiAccessPoint());
        // Returns null when there is no communicator or when the wait fails. This call goes
        // straight to the communicator and does not pass through the actor.
        if (communicator != null) {
            try {
                return (Pair<String, Object>) communicator.send(new SetupDeviceRequest(actor, wifi)).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void sendCommandAsync(String commandName, String value, String setup, FutureCallback<Object> callback, Executor executor) {
        ListenableFuture<Object> future = actor.send(new SendCommandForResult(commandName, value, setup));
        // The callback runs on the given executor once the actor has finished the blocking send,
        // and it receives the resolved result.
        Futures.addCallback(future, callback, executor);
    }

    public void sendCommandAsyncNoCallback(String commandName, String value, String setup) {
        // Fire and forget: the communicator's future ends up inside the actor's future, and nobody
        // reads it.
        actor.send(new SendCommandForResultAsync(commandName, value, setup));
    }


    public boolean sendCommandGetSuccess(String commandName, String value, String setup) {
        Pair<String, Object> res = sendCommandGetValue(commandName, value, setup);
        // Counts as success only when the payload is an Integer other than -1. For example, the
        // error pair ("error", -1) gives false, and so does a String payload.
        return (res != null && (res.second instanceof Integer) && ((int) res.second != -1));
    }

    public Integer sendCommandGetStatus(String commandName, String value, String setup) {
        try {
            // The outer get yields the communicator's future from the status branch, and the inner
            // get yields the Integer status.
            return ((ListenableFuture<Integer>) actor.send(new SendCommandForStatus(commandName, value, setup)).get()).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImageUrl() {
        // Sends the command without a value or setup, and returns the payload only when it is a
        // String.
        Pair<String, Object> desiredResults = sendCommandGetValue("get_image_snapshot", null, null);
        if (desiredResults != null && desiredResults.second instanceof String) {
            return (String) desiredResults.second;
        }
        return null;
    }


    public boolean isAvailableLocally() {
        // Returns false straight away, without messaging the actor, when the profile says local
        // HTTP is unsupported.
        if (!profile.isLocalHttpCommunicationSupported())
            return false;
        try {
            // force is true, so every call starts a fresh local check before the result is read.
            return (boolean) actor.send(new CheckForDeviceInSameNetwork(true)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isAvailableRemotely() {
        try {
            // force is false, so this reads the communicator's current remote state without
            // starting a new check.
            return (boolean) actor.send(new CheckForDeviceRemotely(false)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void checkIfAvailableLocally(Boolean force) {
        // Non-blocking; the result is thrown away, so the call only matters for the state it
        // leaves in the communicator.
        actor.send(new CheckForDeviceInSameNetwork(force));
    }

    public void checkIfAvailableRemotely(Boolean force) {
        actor.send(new CheckForDeviceRemotely(force));
    }
}
