/*
 * Shapes the reply to a session-creation request. The top-level response holds one data object
 * with the session URL, talkback port, device identity, mode and command. It also holds a nested
 * object carrying the device's own answer to a command along with a response code. Both nested
 * types are inner classes, so instances belong to an enclosing response object.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateSessionKeyResponse2 extends JsonResponse {
    public class CreateSessionKeyResponseData2 {

        public String getBody() {
            return body;
        }

        public String getTalkBackPort() {
            return talk_back_port;
        }

        public String getUrl() {
            return url;
        }

        public int getDeviceID() {
            return device_id;
        }

        public String getRegistrationID() {
            return registration_id;
        }

        public String getMode() {
            return mode;
        }
        
        public String getCommand() {
            return command;
        }
        
        /**
         * 
         * @return a object wrapping device response to an user command
         */
        public CreateSessionDeviceResponse getDevice_response() {
			return device_response;
		}

        private String body;
        /**
         * The talkback port is held as a String, not a number, so callers must parse it.
         */
        private String talk_back_port;
        private String url;
        /**
         * The device id is an int here but a long in CreateSessionDeviceResponse.
         */
        private int device_id;
        private String registration_id;
        private String mode, command;
        private CreateSessionDeviceResponse device_response;
    }
    
    /**
     * Unlike the data object above, this type has setters, so its fields can be changed after it
     * is filled.
     */
    public class CreateSessionDeviceResponse {

        public long getDevice_id() {
			return device_id;
		}

		public void setDevice_id(long device_id) {
			this.device_id = device_id;
		}

		public String getRegistration_id() {
			return registration_id;
		}

		public void setRegistration_id(String registration_id) {
			this.registration_id = registration_id;
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public int getDevice_response_code() {
			return device_response_code;
		}

		public void setDevice_response_code(int device_response_code) {
			this.device_response_code = device_response_code;
		}

		private long device_id;
		private String registration_id;
		private String command, body;
		private int device_response_code;
        
    }

    /**
     * Returns the data object as held, or null if none was set.
     */
    public CreateSessionKeyResponseData2 getData() {
        return data;
    }

    private CreateSessionKeyResponseData2 data;
    
   
}
