package com.jalbebex.util;

import com.calrizo.jstun_android.P2pClient;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.impl.hubble.IP2pCommunicationHandler;
import com.jalbebex.devcomm.impl.hubble.P2pCommunicationManager;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;

import base.hubble.meapi.device.SendCommandResponse;

/** Sends one command to a camera and returns its reply ("command: value"), or null. */
public class CommandUtils {

    /**
     * On the local network the command goes to the camera's own HTTP interface; over the P2P
     * session that the live view streams on, when one is open with this camera; otherwise the
     * cloud server relays it (with the signed-in user's token).
     */
    public static String sendCommand(Device device, String command, boolean isInLocal) {
        if (device == null || device.getProfile() == null) {
            return null;
        }
        if (isInLocal && device.getProfile().getDeviceLocation() != null) {
            String address = device.getProfile().getDeviceLocation().getLocalIp() + ":"
                    + device.getProfile().getDeviceLocation().getLocalPort1();
            return HTTPRequestSendRecvTask.sendRequest_block_for_response(
                    "http://" + address + "/?action=command&command=" + command, "camera", "000000");
        }
        IP2pCommunicationHandler p2p = P2pCommunicationManager.getInstance().getP2pCommHandler();
        if (p2p instanceof P2pClient && device.getProfile().getRegistrationId()
                .equalsIgnoreCase(((P2pClient) p2p).getRegistrationId())) {
            return P2pCommunicationManager.getInstance().sendCommand(command);
        }
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        try {
            SendCommandResponse response = base.hubble.meapi.Device.sendCommand(token,
                    device.getProfile().getRegistrationId(), "action=command&command=" + command);
            if (response != null && response.getSendCommandResponseData() != null
                    && response.getSendCommandResponseData().getDevice_response() != null) {
                return response.getSendCommandResponseData().getDevice_response().getBody();
            }
        } catch (java.io.IOException e) {
            // no reply
        }
        return null;
    }
}
