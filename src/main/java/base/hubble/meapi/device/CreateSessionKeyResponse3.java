/*
 * Models a session-key reply as a JSON response. Its data holds a state, a numeric status and an
 * output block with device status, a reason and an RTMP URL; getUrl() reads that URL through the
 * data.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateSessionKeyResponse3 extends JsonResponse {
    private CreateSessionKeyResponseData3 data;

    public CreateSessionKeyResponseData3 getData() {
        return data;
    }

    public class CreateSessionKeyResponseData3 {
        private CreateSessionV5Output output;
        private String state;
        private int status;

        public CreateSessionV5Output getOutput() {
            return output;
        }

        public int getStatus() {
            return status;
        }

        public String getState() {
            return state;
        }

        /**
         * Returns null when the reply had no output object, so callers need not check getOutput()
         * first.
         */
        public String getUrl() {
            return null == output
                    ? null :output.getRtmp_url();
        }
    }

    public class CreateSessionV5Output {
        private String deviceStatus;
        private String reason;
        private String rtmp_url;

        public String getRtmp_url() {
            return rtmp_url;
        }

        public String getReason() {
            return reason;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }
    }
}
