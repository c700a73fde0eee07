package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The server's answer to a talk-back session request: the session's talkback_uid (which
 * start_talk_back and stop_talk_back name) and the relay that takes its audio for the camera.
 */
public class CreateTalkBackSessionDetails extends HubbleResponse {

    public class TalkBackSession {

        @SerializedName("talkback_uid")
        private String mTalkbackUid;

        @SerializedName("relay_server")
        private String mRelayServer;

        @SerializedName("relay_port")
        private int mRelayPort;

        public String getTalkbackUid() {
            return mTalkbackUid;
        }

        public String getRelayServer() {
            return mRelayServer;
        }

        public int getRelayPort() {
            return mRelayPort;
        }
    }

    @SerializedName("data")
    private TalkBackSession mTalkBackSession;

    public TalkBackSession getTalkBackSession() {
        return mTalkBackSession;
    }
}
