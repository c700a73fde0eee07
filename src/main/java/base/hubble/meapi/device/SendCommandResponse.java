/*
 * Wraps the outcome of a device command. The constructor builds it from a raw HTTP response,
 * nesting the command, HTTP code and body in a DeviceCmdResponse inside SendCommandResponseData,
 * and copies the HTTP code into the inherited status. Registration id, mode and message are read
 * but never set in this file.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.HttpResponse;
import base.hubble.meapi.JsonResponse;

/**
 * send command response
 */
public class SendCommandResponse extends JsonResponse {
    /**
     * data from server
     */
    private SendCommandResponseData data;

    /**
     * The status and both nested codes all come from the same HTTP code; for example, a 404 reply
     * sets all three to 404.
     */
    public SendCommandResponse(String command, HttpResponse response) {
        data = new SendCommandResponseData(new DeviceCmdResponse(command, response.getResponseCode(), response.getResponse()));
        setStatus(response.getResponseCode());
    }

    public SendCommandResponseData getSendCommandResponseData() {
        return data;
    }

    /**
     * This is a non-static inner class, so each instance is tied to its enclosing
     * SendCommandResponse.
     */
    public class SendCommandResponseData {
        private DeviceCmdResponse device_response;

        public SendCommandResponseData(DeviceCmdResponse data) {
            device_response = data;
        }

        public DeviceCmdResponse getDevice_response() {
            return device_response;
        }
    }

    public class DeviceCmdResponse {
        private String registration_id;
        private String mode;
        private String command;
        private String message;
        /**
         * getResponseCode() returns this field, not response_code. The constructor sets it to the
         * HTTP response code, so locally built responses report that code.
         */
        private int device_response_code = -1;
        private int response_code;
        private String body;

        public DeviceCmdResponse(String command, int response_code, String response) {
            this.command = command;
            this.response_code = response_code;
            this.device_response_code = response_code;
            this.body = response;
        }

        public String getRegistrationID() {
            return registration_id;
        }

        public String getCommand() {
            return command;
        }

        public String getMode() {
            return mode;
        }

        public int getResponseCode() {
            return device_response_code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returns the raw response text exactly as HttpResponse.getResponse() gave it, with no
         * parsing.
         */
        public String getBody() {
            return body;
        }
    }

}
