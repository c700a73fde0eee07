/*
 * Holds the data shapes exchanged with a web service, mostly JSON bodies mapped by Gson, where
 * @SerializedName gives the JSON key and unannotated fields use their own names. Most types are
 * plain holders whose values arrive by deserialization or through constructors and setters. The
 * weekly schedule types are the exception with real logic. DeviceScheduleDay stores one day's
 * strings, DeviceScheduleSub groups seven days with an enable flag, and DeviceSchedule converts
 * between that form and a map keyed by lower-case day names. Other helpers derive values on
 * demand: success checks on status codes, timestamp parsing, and a stream URL pulled from nested
 * output.
 */
package base.hubble;

import android.text.TextUtils;

import base.hubble.database.AverageData;
import base.hubble.database.TimelineEvent;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.subscriptions.DeviceSubscription;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static nested types here can be created with new from anywhere, but the ones declared as plain
 * public class are inner classes, and Java requires an enclosing Models instance to construct them
 * with new.
 */
public class Models {

    /**
     * Login credentials under the JSON keys "login" and "password"; only getters exist, so the
     * values must come from deserialization.
     */
    public class GetAuthenticationToken {
        @SerializedName("login")
        String login;
        @SerializedName("password")
        String password;

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Static and Serializable wrapper around one "registration_id"; unlike most types here it has
     * a setter, so callers can build and fill it themselves.
     */
    public static class RegId implements Serializable {
        @SerializedName("registration_id")
        private String regID;

        public String getRegID() {
            return regID;
        }

        public void setRegID(String regID) {
            this.regID = regID;
        }
    }

    /**
     * Reads the JSON key "authentication_token" into apiKey, the same key UserRegistration uses.
     */
    public class AuthenticationToken {
        @SerializedName("authentication_token")
        String apiKey;

        public String getApiKey() {
            return apiKey;
        }
    }

    public class VerifyDeviceData {
        /**
         * is_valid is a boxed Boolean, so it stays null when the key is absent, and isValid() then
         * returns null; callers must check for null before unboxing to boolean or they get a
         * NullPointerException.
         */
        @SerializedName("is_valid")
        Boolean is_valid;
        @SerializedName("messages")
        List<String> messages;
        @SerializedName("registration_id")
        String registration_id;

        public String getRegistrationId() {
            return registration_id;
        }

        public Boolean isValid() {
            return is_valid;
        }

        public List<String> getMessages() {
            return messages;
        }
    }

    /**
     * Weekly schedule in its stored form: an enable flag plus seven DeviceScheduleDay fields, one
     * per weekday, each created empty so none starts null.
     */
    public static class DeviceScheduleSub implements Serializable {
        /**
         * Set to true by parseFromDrawData when any day receives entries, but that method never
         * resets it to false; setEnable is the only way here to clear it.
         */
        boolean enable;
        DeviceScheduleDay sunday=new DeviceScheduleDay();
        DeviceScheduleDay monday=new DeviceScheduleDay();
        DeviceScheduleDay tuesday=new DeviceScheduleDay();
        DeviceScheduleDay wednesday=new DeviceScheduleDay();
        DeviceScheduleDay thursday=new DeviceScheduleDay();
        DeviceScheduleDay friday=new DeviceScheduleDay();
        DeviceScheduleDay saturday=new DeviceScheduleDay();
        /**
         * Leaves every day as a zero-length array and enable false.
         */
        public DeviceScheduleSub(){

        }
        /**
         * Delegates to the empty constructor, then overwrites the seven days from the map; a null
         * or empty map leaves the object empty.
         */
        public DeviceScheduleSub(HashMap<String,ArrayList<String>> schedule){
            this();
            parseFromDrawData(schedule);
        }
        /**
         * Builds a new seven-entry map keyed "sunday" through "saturday", each value a fresh list,
         * so editing the returned lists never changes the day arrays. A null day field gives an
         * empty list instead of a missing key, so all seven keys are always present.
         */
        public HashMap<String, ArrayList<String>> getDrawData(){
            HashMap<String, ArrayList<String>> schedule=new HashMap<>(7);
            schedule.put("sunday", sunday!=null?sunday.getElements():new ArrayList<String>());
            schedule.put("monday", monday!=null?monday.getElements():new ArrayList<String>());
            schedule.put("tuesday", tuesday!=null?tuesday.getElements():new ArrayList<String>());
            schedule.put("wednesday", wednesday!=null?wednesday.getElements():new ArrayList<String>());
            schedule.put("thursday", thursday!=null?thursday.getElements():new ArrayList<String>());
            schedule.put("friday", friday!=null?friday.getElements():new ArrayList<String>());
            schedule.put("saturday", saturday!=null?saturday.getElements():new ArrayList<String>());
            return schedule;
        }
        /**
         * Overwrites all seven days whenever the map is non-empty, and any day whose key is
         * missing is cleared to an empty array. For example, a map holding only "monday" -> [a, b]
         * leaves monday with two entries, clears the other six days, and sets enable to true. A
         * null or empty map returns early and changes nothing, including enable.
         */
        public void parseFromDrawData(HashMap<String,ArrayList<String>> schedule){
            if(schedule==null || schedule.size()==0)
                return;
            // Each setElements call returns true only for a non-empty list, so enable ends true if
            // at least one of the seven days has entries.
            if(sunday.setElements(schedule.get("sunday")))
                enable=true;
            if(monday.setElements(schedule.get("monday")))
                enable=true;
            if(tuesday.setElements(schedule.get("tuesday")))
                enable=true;
            if(wednesday.setElements(schedule.get("wednesday")))
                enable=true;
            if(thursday.setElements(schedule.get("thursday")))
                enable=true;
            if(friday.setElements(schedule.get("friday")))
                enable=true;
            if(saturday.setElements(schedule.get("saturday")))
                enable=true;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
    /**
     * One day's schedule entries stored as a String array; the constructor and accessors are
     * package-private, so only code in this package can create or change it.
     */
    public static class DeviceScheduleDay implements  Serializable{
        /**
         * Starts as a zero-length array rather than null; getElements still checks for null in
         * case a null is assigned later.
         */
        String []elements=new String[0];
        DeviceScheduleDay(){
        }
        /**
         * Returns a new mutable ArrayList copy, or an empty list for a null array; changes to the
         * result never write back to elements.
         */
        ArrayList<String> getElements(){
            if(elements==null)
                return new ArrayList<String>();
            return new ArrayList<String>(Arrays.asList(elements));
        }
        /**
         * Replaces elements with a new array holding the list's entries in order, or a zero-length
         * array for a null or empty list. It returns true only when at least one entry was copied.
         * For example, a list of three gives length 3 and true, and null gives length 0 and false;
         * schedule owners use this result to decide enable.
         */
        boolean setElements(ArrayList<String> schedule){
            if(schedule== null ||schedule.size()==0)
                elements=new String[0];
            else{
                elements=new String[schedule.size()];
                for(int i=0;i<schedule.size();i++)
                    elements[i]=schedule.get(i);
            }
            return schedule!=null &&schedule.size()>0;
        }
    }
    /**
     * Pairs the serialized DeviceScheduleSub with two transient view fields, enable and the
     * day-name map. parse() fills the view from schedule, and inverse() rebuilds schedule from a
     * map. Java serialization skips transient fields, and Gson does too by default, so only
     * schedule is written out.
     */
    public static class DeviceSchedule implements Serializable{
        /**
         * Cached flag. parse() copies it from schedule, inverse() and getDeviceScheduleDay can
         * raise it, and setEnable pushes it into schedule. setSchedule does not touch it.
         */
        transient boolean enable;
        DeviceScheduleSub schedule;
        /**
         * Map keyed by lower-case day names to lists of entry strings; null until parse(),
         * inverse() or setScheduleData sets it.
         */
        transient HashMap<String, ArrayList<String>> schedules;
        /**
         * Creates an empty schedule and parses it at once, so the map starts with seven empty
         * lists and enable starts false.
         */
        public DeviceSchedule(){
            schedule=new DeviceScheduleSub();
            parse();
        }
        /**
         * Stores the given schedule without parsing it, so enable stays false and getScheduleData
         * returns null until parse() is called.
         */
        public DeviceSchedule(DeviceScheduleSub schedule){
            this.schedule=schedule;
        }
        /**
         * A null schedule returns early and leaves the cached fields as they were. Otherwise
         * enable is copied from schedule's field and the map is rebuilt as a fresh copy through
         * getDrawData.
         */
        public void parse(){

            if(schedule==null)
                return;
            enable=schedule.enable;
            schedules=schedule.getDrawData();
        }
        /**
         * Keeps the caller's map itself, not a copy, and builds a new DeviceScheduleSub with one
         * day array per key. The map must be non-null, and every key present must map to a
         * non-null list, because getDeviceScheduleDay calls containsKey and size on them. For
         * example, with enable false and a map of only "friday" -> [a], friday gets [a], the other
         * days become empty, and enable and schedule.enable both end true.
         */
        public void inverse(HashMap<String, ArrayList<String>> schedules){
            this.schedules = schedules;
            schedule=new DeviceScheduleSub();
            schedule.sunday=getDeviceScheduleDay("sunday");
            schedule.monday=getDeviceScheduleDay("monday");
            schedule.tuesday=getDeviceScheduleDay("tuesday");
            schedule.wednesday=getDeviceScheduleDay("wednesday");
            schedule.thursday=getDeviceScheduleDay("thursday");
            schedule.friday=getDeviceScheduleDay("friday");
            schedule.saturday=getDeviceScheduleDay("saturday");
            // Runs after the seven day calls so it picks up any true they set. The flag can only
            // go from false to true in inverse, never back.
            schedule.enable=enable;
        }
        /**
         * Copies the list for key into a new array, or uses a zero-length array when the key is
         * missing or its list is empty. A non-empty day also sets enable to true as a side effect.
         */
        private DeviceScheduleDay getDeviceScheduleDay(String key){
            DeviceScheduleDay day=new DeviceScheduleDay();
            if(schedules.containsKey(key) &&schedules.get(key).size()>0){
                ArrayList<String> times= schedules.get(key);
                day.elements=new String[times.size()];
                for(int i=0;i<times.size();i++)
                    day.elements[i]= times.get(i);
            }
            else
                day.elements=new String[0];
            if(day.elements.length>0)
                enable=true;
            return day;
        }

        public boolean isEnable() {
            return enable;
        }

        /**
         * Keeps schedule's own flag in step with the cached one, because schedule's flag is the
         * one that gets serialized.
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
            if(schedule!=null)
                schedule.setEnable(enable);
        }

        /**
         * Returns the held map reference, not a copy, and it may be null.
         */
        public HashMap<String, ArrayList<String>> getScheduleData() {
            return schedules;
        }

        /**
         * Only replaces the map; schedule is not rebuilt, so call inverse() to carry changes into
         * the serialized part.
         */
        public void setScheduleData(HashMap<String, ArrayList<String>> schedules) {
            this.schedules = schedules;
        }

        public DeviceScheduleSub getSchedule() {
            return schedule;
        }

        /**
         * Does not call parse(), so enable and the map keep their old values until parse() runs.
         */
        public void setSchedule(DeviceScheduleSub schedule) {
            this.schedule = schedule;
        }
    }
    /**
     * Request body that pairs a registration_id with a DeviceSchedule; the field names serve as
     * the JSON keys, and within data only the non-transient schedule is serialized.
     */
    public static class DeviceScheduleSubmit{
        String registration_id;
        DeviceSchedule data;

        public void setRegistrationId(String registrationId){
            registration_id=registrationId;
        }
        public void setDeviceSchedule(DeviceSchedule schedule){
            data=schedule;
        }
    }

    /**
     * Generic response envelope with string status and message, a payload of type T, and
     * more_info; T is fixed by the type the caller deserializes into.
     */
    public static class ApiResponse <T> implements Serializable {
        String status;
        String message;
        T data;
        String more_info;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }

        public String getMoreInfo() {
            return more_info;
        }

        /**
         * Compares status as text, so it is true only for exactly "200" or "201"; a null status
         * and any other code, such as "204", give false.
         */
        public boolean isSucceeded() {
            if (status != null) {
                return status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201");
            } else {
                return false;
            }
        }
    }

    /**
     * Base response with numeric status and code fields. isSucceed is true only for exactly 200,
     * unlike ApiResponse, which also accepts "201". A missing "status" key leaves mStatus at the
     * int default of 0, so isSucceed returns false.
     */
    public class HubbleResponse {
        @SerializedName("status")
        public int mStatus;
        @SerializedName("message")
        public String mMessage;
        @SerializedName("code")
        public int mCode;
        @SerializedName("more_info")
        public String mCodeDetail;

        public boolean isSucceed() {
            return (mStatus == 200);
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String mMessage) {
            this.mMessage = mMessage;
        }

        public int getCode() {
            return mCode;
        }

        public void setCode(int mCode) {
            this.mCode = mCode;
        }

        public String getCodeDetail() {
            return mCodeDetail;
        }

        public void setCodeDetail(String mCodeDetail) {
            this.mCodeDetail = mCodeDetail;
        }

    }

    /**
     * Adds the "data" object of a wake-up call to the common status fields inherited from
     * HubbleResponse.
     */
    public class DeviceWakeupResponse extends HubbleResponse {
        @SerializedName("data")
        private DeviceWakeupDetails mDeviceWakeUpDetails;

        public DeviceWakeupResponse() {

        }

        public DeviceWakeupDetails getDeviceStateDetails() {
            return mDeviceWakeUpDetails;
        }

        /**
         * Returns null rather than a string when no data was read, so callers must not call
         * methods on the result without checking it.
         */
        @Override
        public String toString() {
            if (mDeviceWakeUpDetails != null) {
                return "Device State :- " + mDeviceWakeUpDetails.mDeviceStateResponse;
            } else {
                return null;
            }
        }

        /**
         * Holds the "DeviceStateResponse" value as an uninterpreted string.
         */
        public class DeviceWakeupDetails {

            @SerializedName("DeviceStateResponse")
            private String mDeviceStateResponse;

            public DeviceWakeupDetails() {

            }

            public String getDeviceStateResponse() {
                return mDeviceStateResponse;
            }
        }

    }

    /**
     * Wraps the "device_response" object of a command call.
     */
    public class CommandResponse<T> {
        @SerializedName("device_response")
        DeviceCommandResponse deviceResponse;

        public DeviceCommandResponse getDeviceResponse() {
            return deviceResponse;
        }
    }

    /**
     * Command result fields read from JSON; device_id and device_response_code are ints, so
     * missing keys leave them at 0.
     */
    public class DeviceCommandResponse {
        @SerializedName("device_id")
        int deviceId;

        @SerializedName("registration_id")
        String registrationId;

        @SerializedName("command")
        String command;

        @SerializedName("body")
        String body;

        @SerializedName("device_response_code")
        int deviceResponseCode;

        public int getDeviceId() {
            return deviceId;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getCommand() {
            return command;
        }

        public String getBody() {
            return body;
        }

        public int getDeviceResponseCode() {
            return deviceResponseCode;
        }
    }

    /**
     * Sign-up fields, including "password_confirmation" as a separate value; only getters exist
     * here.
     */
    public class RegisterUser {
        @SerializedName("name")
        String name;

        @SerializedName("email")
        String email;

        @SerializedName("password")
        String password;

        @SerializedName("password_confirmation")
        String passwordConfirmation;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordConfirmation() {
            return passwordConfirmation;
        }
    }

    /**
     * Account data returned after registration; "authentication_token" is read into apiKey.
     */
    public class UserRegistration {
        @SerializedName("id")
        int id;

        @SerializedName("name")
        String name;

        @SerializedName("email")
        String email;

        @SerializedName("authentication_token")
        String apiKey;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Four package-private string fields with no accessors; the field names themselves are the
     * JSON keys.
     */
    public static class UserSession {
        String lastLoggedIn;
        String lastSessionIp;
        String sessionId;
        String userAgent;
    }

    /**
     * Account profile. Timestamps stay as raw strings and are never parsed here.
     */
    public class UserInformation {
        @SerializedName("id")
        int id;

        @SerializedName("email")
        String email;

        @SerializedName("name")
        String name;

        @SerializedName("roles")
        String[] roles;

        @SerializedName("created_at")
        String createdAt;

        @SerializedName("updated_at")
        String updatedAt;

        @SerializedName("sign_in_count")
        int signInCount;

        @SerializedName("last_sign_in_at")
        String lastSignInAt;

        @SerializedName("last_sign_in_ip")
        String lastSignInIp;


        public int getSignInCount() {
            return signInCount;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Returns the array itself, so changing its elements changes this object.
         */
        public String[] getRoles() {
            return roles;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getLastSignInAt() {
            return lastSignInAt;
        }

        public String getLastSignInIp() {
            return lastSignInIp;
        }
    }

    /**
     * One capability entry as four strings whose JSON keys match the field names.
     */
    public class Capability implements Serializable {
        String param;
        String type;
        String control;
        String value;

        public String getParam() {
            return param;
        }

        public String getType() {
            return type;
        }

        public String getControl() {
            return control;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Groups a list of Capability entries under an id and "firmware_prefix"; the list is null when
     * the key is absent.
     */
    public class CapabilityList implements Serializable {
        String id;
        String firmware_prefix;
        List<Capability> capability;

        public String getId() {
            return id;
        }

        public String getFirmwarePrefix() {
            return firmware_prefix;
        }

        public List<Capability> getCapability() {
            return capability;
        }
    }

    /**
     * Minimal device record; the getter keeps the underscore from the JSON key in its name.
     */
    public class Device implements Serializable {
        String id;
        String name;
        String registration_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRegistration_id() {
            return registration_id;
        }
    }

    /**
     * Device registration record with numeric id and user_id; timestamps are kept as unparsed
     * strings.
     */
    public class Registration implements Serializable {
        @SerializedName("id")
        int id;
        @SerializedName("name")
        String name;
        @SerializedName("software_version")
        String softwareVersion;
        @SerializedName("notification_type")
        String notificationType;
        @SerializedName("registration_id")
        String registrationId;
        @SerializedName("sns_endpoint")
        String snsEndpoint;
        @SerializedName("user_id")
        int userId;
        @SerializedName("device_code")
        String deviceCode;
        @SerializedName("created_at")
        String createdAt;
        @SerializedName("updated_at")
        String updatedAt;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public String getNotificationType() {
            return notificationType;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getSnsEndpoint() {
            return snsEndpoint;
        }

        public int getUserId() {
            return userId;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }

    /**
     * One sensor sample. captured_at is kept as text and turned into a Date only when
     * getCapturedAt is called.
     */
    public static class AnalyticData implements Serializable {
        float temperature;
        float humidity;
        float sound_level;
        String captured_at;

        public float getTemperature() {
            return temperature;
        }

        public float getHumidity() {
            return humidity;
        }

        public float getSoundLevel() {
            return sound_level;
        }

        /**
         * Parses captured_at with the pattern "yyyy-MM-dd HH:mm:ss", the default locale, and the
         * default time zone that SimpleDateFormat uses. It returns null for null or empty text,
         * and also when parsing fails; the exception is printed, not thrown. A new formatter is
         * built on each call, so no formatter instance is shared between calls or threads.
         */
        public Date getCapturedAt() {
            Date date = null;
            if (!TextUtils.isEmpty(captured_at)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    date = simpleDateFormat.parse(captured_at);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return date;
        }
    }

    /**
     * Request body carrying only "new_password", set once in the constructor.
     */
    public static class ChangePasswordRequest {
        public String new_password;

        public ChangePasswordRequest(String new_password) {
            this.new_password = new_password;
        }
    }

    /**
     * Account fields returned after a password change, exposed as public fields.
     */
    public static class ChangePasswordResponse {
        public int id;
        public String email;
        public String name;
    }

    public class SlotRemain {
        @SerializedName("hubble-tier1")
        int tier1;
        @SerializedName("hubble-tier2")
        int tier2;
        @SerializedName("hubble-tier3")
        int tier3;
        @SerializedName("hubble-tier1-yearly")
        int tier1_yearly;
        @SerializedName("hubble-tier2-yearly")
        int tier2_yearly;
        @SerializedName("hubble-tier3-yearly")
        int tier3_yearly;
    }

    /**
     * Request pairing a plan_id with a list of registration ids.
     */
    public static class ListDevice {
        private List<String> devices_registration_id;
        private String plan_id;

        public ListDevice(List<String> devices_registration_id, String plan_id) {
            this.devices_registration_id = devices_registration_id;
            this.plan_id = plan_id;
        }

        /**
         * Appends to the very list given to the constructor, so that list must be non-null and
         * support add, and the caller's list changes too.
         */
        public void addRegistrationId(String regid) {
            devices_registration_id.add(regid);
        }
    }

    /**
     * Peer-to-peer id and key returned as public fields.
     */
    public static class P2PCredentialResponse {
        public String p2pId;
        public String p2pKey;
    }

    /**
     * Firmware id plus the nested "files" object holding download locations.
     */
    public static class DeviceFirmwareResponse {
        @SerializedName("device_firmware_id")
        String deviceFirmwareId;
        @SerializedName("files")
        DeviceFirmwareFiles filesLocation;

        public String getDeviceFirmwareId() {
            return deviceFirmwareId;
        }

        public DeviceFirmwareFiles getFilesLocation() {
            return filesLocation;
        }
    }

    /**
     * Three locations from the "files" object: "bin", "md5" and "sig".
     */
    public static class DeviceFirmwareFiles {
        @SerializedName("bin")
        String binaryUrl;
        @SerializedName("md5")
        String md5Url;
        @SerializedName("sig")
        String sigUrl;

        public String getBinaryUrl() {
            return binaryUrl;
        }

        public String getMd5Url() {
            return md5Url;
        }

        public String getSigUrl() {
            return sigUrl;
        }
    }
    /**
     * Result of creating a file stream: the device's command response, reusing
     * SendCommandResponse.DeviceCmdResponse, plus a url; the JSON keys match the field names.
     */
    public class CreateFileStreamResponse{

        private SendCommandResponse.DeviceCmdResponse device_response;
        private String url;

        public SendCommandResponse.DeviceCmdResponse getDeviceResponse() {
            return device_response;
        }

        public String getURL() {
            return url;
        }
    }
    /**
     * Job status record. Every scalar here, including status and priority, is a string, and the
     * nested "output" holds the job's result.
     */
    public class JobStatusResponseData{

        @SerializedName("id")
        private String id;

        @SerializedName("status")
        private String status;

        @SerializedName("state")
        private String state;

        @SerializedName("job_type")
        private String job_type;

        @SerializedName("priority")
        private String priority;

        @SerializedName("last_executed_time")
        private String last_executed_time;

        @SerializedName("output")
        private JobStatusResponseOutput output;

        @SerializedName("created_at")
        private String created_at;

        @SerializedName("updated_at")
        private String updated_at;

        public String getCreated_at() {
            return created_at;
        }

        public String getId() {
            return id;
        }

        public String getJob_type() {
            return job_type;
        }

        public String getLast_executed_time() {
            return last_executed_time;
        }

        public String getPriority() {
            return priority;
        }

        public String getState() {
            return state;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public JobStatusResponseOutput getOutput() {
            return output;
        }
    }

    /**
     * Job output with "reason", "rtmp_url" and "deviceStatus"; rtmp_url alone has a setter, so
     * callers can replace the URL after parsing.
     */
    public class JobStatusResponseOutput{

        @SerializedName("reason")
        private String reason;

        @SerializedName("rtmp_url")
        private String rtmp_url;

        @SerializedName("deviceStatus")
        private String deviceStatus;

        public void setRtmp_url(String rtmp_url) {
            this.rtmp_url = rtmp_url;
        }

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

    /**
     * Same three JSON keys as JobStatusResponseOutput, but read-only.
     */
    public class CreateFileStreamJobBasedOutput{

        @SerializedName("reason")
        private String reason;

        @SerializedName("rtmp_url")
        private String rtmp_url;

        @SerializedName("deviceStatus")
        private String deviceStatus;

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

    /**
     * Job-based stream result. Here "status" is an int, whereas JobStatusResponseData reads it as
     * a string.
     */
    public class CreateFileStreamJobBasedData{

        @SerializedName("status")
        private int status;

        @SerializedName("state")
        private String state;

        @SerializedName("message")
        private String message;

        @SerializedName("output")
        private CreateFileStreamJobBasedOutput output;

        public CreateFileStreamJobBasedOutput getOutput() {
            return output;
        }

        public int getStatus() {
            return status;
        }

        public String getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Pulls the stream URL from the nested output. It returns null when output is missing, and
         * also when output has no rtmp_url.
         */
        public String getUrl(){

            return output!=null?output.getRtmp_url():null;
        }
    }

    /**
     * Request body set once through the constructor; the camelCase fields are sent under
     * snake_case keys.
     */
    public static class CreateFileSessionRequest {

        @SerializedName("client_type")
        String clientType;
        @SerializedName("clip_name")
        String clipName;
        @SerializedName("md5_sum")
        String md5Sum;
        @SerializedName("client_nat_ip")
        String clientNatIp;

        public CreateFileSessionRequest(String clientType, String clipName, String md5Sum, String clientNatIp) {
            this.clientType = clientType;
            this.clipName = clipName;
            this.md5Sum = md5Sum;
            this.clientNatIp = clientNatIp;
        }

    }

    /**
     * Query for aggregated readings. Each setter returns this, so calls chain, as in new
     * AggregateRequest().setRegistration_id(id).setAggregate_period(p). The empty constructor
     * leaves the strings null and both ints 0.
     */
    public static class AggregateRequest {
        String registration_id;
        String from_date;
        String to_date;
        String time_zone;
        String aggregate_function;
        int aggregate_period;
        int alert;

        public AggregateRequest(){}

        /**
         * Assigns all seven fields in parameter order; the argument order must match, since five
         * of them are strings and a swap would still compile.
         */
        public AggregateRequest (String _registration_id, String _from_date, String _to_date, String _time_zone, String _aggregate_function, int _aggregate_period, int _alert) {
            registration_id = _registration_id;
            from_date = _from_date;
            to_date = _to_date;
            time_zone = _time_zone;
            aggregate_function = _aggregate_function;
            aggregate_period = _aggregate_period;
            alert = _alert;
        }

        public String getRegistration_id() {
            return registration_id;
        }

        public AggregateRequest setRegistration_id(String registration_id) {
            this.registration_id = registration_id;
            return this;
        }

        public String getFrom_date() {
            return from_date;
        }

        public AggregateRequest setFrom_date(String from_date) {
            this.from_date = from_date;
            return this;
        }

        public String getTo_date() {
            return to_date;
        }

        public AggregateRequest setTo_date(String to_date) {
            this.to_date = to_date;
            return this;
        }

        public String getTime_zone() {
            return time_zone;
        }

        public AggregateRequest setTime_zone(String time_zone) {
            this.time_zone = time_zone;
            return this;
        }

        public String getAggregate_function() {
            return aggregate_function;
        }

        public AggregateRequest setAggregate_function(String aggregate_function) {
            this.aggregate_function = aggregate_function;
            return this;
        }

        public int getAggregate_period() {
            return aggregate_period;
        }

        public AggregateRequest setAggregate_period(int aggregate_period) {
            this.aggregate_period = aggregate_period;
            return this;
        }

        public int getAlert() {
            return alert;
        }

        public AggregateRequest setAlert(int alert) {
            this.alert = alert;
            return this;
        }
    }

    /**
     * Aggregated series for one registration id under the keys "average", "min", "max" and
     * "count". Any key missing from the response leaves its list null.
     */
    public static class Average implements Serializable{
        String registration_id;
        List<AverageData> average;
        List<AverageData> min;
        List<AverageData> max;
        List<AverageData> count;

        public String getRegistrationId(){
            return registration_id;
        }

        public List<AverageData> getAverageData() {
            return average;
        }

        public List<AverageData> getMinData() {
            return min;
        }

        public List<AverageData> getMaxData() {
            return max;
        }

        public List<AverageData> getCountData() {
            return count;
        }
    }

    /**
     * One page of timeline events together with the overall totals of events and pages.
     */
    public class TimelineEventList implements Serializable {
        int total_events;
        int total_pages;
        List<TimelineEvent> events;

        public int getTotalEvents() {
            return total_events;
        }

        public int getTotalPages() {
            return total_pages;
        }

        public List<TimelineEvent> getEvents() {
            return events;
        }
    }

    /**
     * Within Models, an unqualified TimeZone resolves to this nested class rather than
     * java.util.TimeZone; it holds only the time zone string from "time_zone".
     */
    public static class TimeZone implements Serializable {
        String time_zone;

        public String getTimeZone() {
            return time_zone;
        }
        public void setTimeZone(String time_zone) {
            this.time_zone = time_zone;
        }
    }

    /**
     * Service endpoints and metadata for a tenancy, as public string fields keyed by their
     * camelCase names.
     */
    public static class Tenancy {
        public String id;

        public String name;
        public String email;

        public String pingUrl;

        public String identityUrl;

        public String csUrl;

        public String bootstrapUrl;

        public String apiUrl;

        public String uploadUrl;

        public String talkbackUrl;

        public String wowzaUrl;

        public String stunUrl;

        public String mqttUrl;

        public String ntpUrl;

        public String discriminator;

        public String createdAt;

        public String createdBy;

        public String updatedAt;

        public String updatedBy;
    }

    //General Settings
    public static class DeviceSettingData {
        /**
         * A single key/value setting attached to an entity identified by entity_id and
         * entity_type; the value is held as a string whatever the setting.
         */
        private int id;
        private int entity_id;
        private String entity_type;
        private String key;
        private String value;
        /**
         * Unlike most timestamps in this file, this one is typed as a Date rather than a raw
         * string.
         */
        private java.util.Date updated_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getEntity_id() {
            return entity_id;
        }

        public void setEntity_id(int entity_id) {
            this.entity_id = entity_id;
        }

        public String getEntity_type() {
            return entity_type;
        }

        public void setEntity_type(String entity_type) {
            this.entity_type = entity_type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;

        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;

        }

        public Date getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(Date updated_at) {
            this.updated_at = updated_at;
        }
    }

    /**
     * Holds the url returned when an icon upload is started.
     */
    public static class CameraIconInitialUploadResponse {
        public String url;
    }

    /**
     * Body naming the registration_id whose icon upload is requested.
     */
    public static class CameraIconInitialUploadBodyRequest {
        public String registration_id;

        public CameraIconInitialUploadBodyRequest(String reg_id) {
            this.registration_id = reg_id;
        }
    }

    /**
     * Single "url" value with a getter and setter.
     */
    public class UrlData implements Serializable {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Subscribed devices plus slot availability from "plan_device_availability"; only the device
     * list has a getter.
     */
    public class DeviceSubscriptionData {
        @SerializedName("devices")
        List<DeviceSubscription> devices;
        @SerializedName("plan_device_availability")
        SlotRemain availability;

        public List<DeviceSubscription> getDevices() {
            return devices;
        }
    }

    /**
     * Uses the same JSON keys as ListDevice, "plan_id" and "devices_registration_id". Note that
     * the constructor takes devices first and the plan second.
     */
    public static class PutSubscriptionModel {
        @SerializedName("plan_id")
        String plan;
        @SerializedName("devices_registration_id")
        List<String> devices;

        public PutSubscriptionModel(List<String> devices, String plan) {
            this.devices = devices;
            this.plan = plan;
        }
    }

    /**
     * Records which policy version was agreed to; only the version has a getter.
     */
    public static class PolicyAcceptance implements Serializable {
        String agreed_to;
        String policy_version;
        String name;

        public String getPolicyVersion() {
            return policy_version;
        }
    }

    /**
     * One policy entry with version, path and an active flag that is false when the key is
     * missing.
     */
    public static class Policies implements Serializable {
        String policy_version;
        String policy_path;
        boolean is_active;

        public String getVersion() {
            return policy_version;
        }

        public boolean isActive() {
            return is_active;
        }

        public String getPath() {
            return policy_path;
        }
    }
    /**
     * Login result with tokens and their expiry times as strings, exposed as public fields keyed
     * by their camelCase names.
     */
    public static class LoginV6Response{
        public int status;
        public String authToken;
        public String refreshToken;
        public String authTokenExpiresAt;
        public String refreshTokenExpiresAt;
        public String id;
    }

    /**
     * List of per-window activity entries for one day.
     */
    public class ActiveDayAggregateModel implements Serializable {
        List<ActiveDayAggregateEvent> events;

        public List<ActiveDayAggregateEvent> getDayAggregateEvents() {
            return events;
        }
    }

    /**
     * One activity time window. "max" is read into mEventValue, and the array getters return the
     * arrays themselves. setMaxEventCode lets callers replace the parsed code.
     */
    public class ActiveDayAggregateEvent implements Serializable {
        @SerializedName("time_window")
        String mTime;
        @SerializedName("max")
        int mEventValue;
        @SerializedName("level")
        String mLevel;
        @SerializedName("event_codes")
        String[] mEventCode;

        @SerializedName("max_event_code")
        String mMaxEventCode;
        @SerializedName("max_clip_url")
        String[] mClipURL;
        @SerializedName("max_snap_url")
        String[] mSnapURL;

        @SerializedName("raw")
        String[] mRaw;


        public String getTime() {
            return mTime;
        }

        public int getEventValue() {
            return mEventValue;
        }

        public String getLevel() {
            return mLevel;
        }

        public String[] getSnapURL() {
            return mSnapURL;
        }

        public String[] getClipURL() {
            return mClipURL;
        }

        public String[] getEventCode() {
            return mEventCode;
        }

        public String getMaxEventCode() {
            return mMaxEventCode;
        }

        public String[] getRaw() {
            return mRaw;
        }
        public void setMaxEventCode(String mMaxEventCode) {
            this.mMaxEventCode = mMaxEventCode;
        }

    }

    /**
     * Wraps the single "summary" object of a day's activity.
     */
    public class ActiveDaySummaryModel implements Serializable {
        @SerializedName("summary")
        ActiveDaySummaryEvent mDaySummary;

        public ActiveDaySummaryEvent getDaySummary() {
            return mDaySummary;
        }
    }

    /**
     * Day summary: the longest low-activity span as from/to strings, the peak time, and totals
     * held as longs.
     */
    public class ActiveDaySummaryEvent implements Serializable {
        @SerializedName("longest_low_active_from")
        String mLowActiveFrom;
        @SerializedName("longest_low_active_to")
        String mLowActiveTo;
        @SerializedName("high_active_peak_time")
        String mHighActivePeakTime;
        @SerializedName("high_active_total_time")
        long mHighActiveTotalTime;
        @SerializedName("low_active_total_time")
        long mLowActiveTotalTime;

        public String getHighActivePeakTime() {
            return mHighActivePeakTime;
        }

        public long getHighActiveTotalTime() {
            return mHighActiveTotalTime;
        }

        public long getLowActiveTotalTime() {
            return mLowActiveTotalTime;
        }

        public String getLowActiveFrom() {
            return mLowActiveFrom;
        }

        public String getLowActiveTo() {
            return mLowActiveTo;
        }
    }

    /**
     * List of per-date activity durations for a week.
     */
    public class ActiveWeekAggregateModel implements Serializable {
        List<ActiveWeekAggregateEvent> events;

        public List<ActiveWeekAggregateEvent> getWeekAggregateEvents() {
            return events;
        }
    }

    /**
     * One date with low- and high-activity durations; missing keys leave the durations at 0.
     */
    public class ActiveWeekAggregateEvent implements Serializable {
        @SerializedName("date")
        String mDate;

        @SerializedName("duration_low_active")
        long mDurationLowActive;
        @SerializedName("duration_high_active")
        long mDurationHighActive;

        public String getDate() {
            return mDate;
        }

        public long getDurationLowActive() {
            return mDurationLowActive;
        }

        public long getDurationHighActive() {
            return mDurationHighActive;
        }
    }

    /**
     * Device info update with public fields and matching accessors. With Gson's default settings,
     * null fields are left out of the JSON, so only the fields that were set are sent.
     */
    public static class UpdateDeviceInfoRequest {
        @SerializedName("api_key")
        public String apiKey;
        @SerializedName("name")
        public String name;
        @SerializedName("time_zone")
        public String timeZone;
        @SerializedName("firmware_version")
        public String fwVersion;
        @SerializedName("host_ssid")
        public String hostSsid;

        public String getApiKey(){
            return apiKey;
        }
        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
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

        public String getHostSsid() {
            return hostSsid;
        }

        public void setHostSsid(String hostSsid) {
            this.hostSsid = hostSsid;
        }
    }

    /**
     * Trial record with no accessors. created_at and updated_at are typed as Date, not as strings.
     */
    public class FreeTrial implements Serializable {
        int id;
        Date created_at;
        Date updated_at;
        String device_registration_id;
        int trial_period_days;
        String plain_id;
        String status;
    }

    /**
     * Device app registration together with its per-alert notification settings. The timestamps
     * are Dates, while those in NotificationSettings are strings.
     */
    public class NotificationInfo implements Serializable {
        int id;
        String name;
        String notification_type;
        String registration_id;
        int user_id;
        String device_code;
        Date created_at;
        Date updated_at;
        List<NotificationSettings> device_app_notification_settings;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNotificationType() {
            return notification_type;
        }

        public String getRegistrationId() {
            return registration_id;
        }

        public int getUserId() {
            return user_id;
        }

        public String getDeviceCode() {
            return device_code;
        }

        public Date getCreatedAt() {
            return created_at;
        }

        public Date getUpdatedAt() {
            return updated_at;
        }

        public List<NotificationSettings> getDeviceAppNotificationSettings() {
            return device_app_notification_settings;
        }
    }

    /**
     * One alert's notification switch for a device and app; is_enabled is read through isIsEnabled
     * and is false when the key is absent.
     */
    public class NotificationSettings implements Serializable {
        int alert;
        int id;
        boolean is_enabled;
        String created_at;
        int app_id;
        String updated_at;
        int device_id;

        public int getAlert() {
            return alert;
        }

        public int getAppId() {
            return app_id;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public int getDeviceId() {
            return device_id;
        }

        public int getId() {
            return id;
        }

        public boolean isIsEnabled() {
            return is_enabled;
        }

        public String getUpdatedAt() {
            return updated_at;
        }
    }

}
