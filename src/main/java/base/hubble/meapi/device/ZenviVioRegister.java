/*
 * Gson-mapped registration types. The outer Serializable class keeps password, sid, auth token,
 * plan id, id and registration id in package-private fields with no accessors, while the nested
 * class carries the values to send.
 */
package base.hubble.meapi.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZenviVioRegister implements Serializable {
    @SerializedName("zenvivio_password")
    String zenvivio_password;

    @SerializedName("zenvivio_sid")
    String zenvivio_sid;

    @SerializedName("auth_token")
    String auth_token;

    @SerializedName("plan_id")
    String plan_id;

    @SerializedName("id")
    String id;

    @SerializedName("registration_id")
    String registration_id;



    /**
     * Because this class is static nested, it can be created without an outer instance; it is
     * filled through its setters or its public fields.
     */
    public static class RegisterZenviVioRequest {

        @SerializedName("registration_id")
        public String registration_id;

        @SerializedName("name")
        public String name;

        /**
         * The JSON keys are snake_case and the fields are camelCase, so renaming a field leaves
         * the wire format unchanged, but editing the annotation changes it.
         */
        @SerializedName("time_zone")
        public String timeZone;

        @SerializedName("firmware_version")
        public String fwVersion;

        public RegisterZenviVioRequest() {

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public void setFwVersion(String fwVersion) {
            this.fwVersion = fwVersion;
        }

        public String getRegistration_id() {
            return registration_id;
        }

        public void setRegistration_id(String registration_id) {
            this.registration_id = registration_id;
        }
    }
}
