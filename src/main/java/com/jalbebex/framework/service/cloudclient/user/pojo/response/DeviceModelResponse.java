/*
 * Maps a device registration record, made of a registration ID plus a DeviceModel object with the
 * model's identifiers, category and feature settings. All of these are bound by Gson to camelCase
 * SerializedName keys. Unlike the other responses, this class does not extend HubbleResponse, so
 * it has no inherited fields or helpers, and each value, deletedAt included, is returned as
 * received. Each field has a plain getter and setter pair.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;

public class DeviceModelResponse {
    /**
     * registrationId sits at the top level, outside the nested model object.
     */
    @SerializedName("registrationId")
    private String mRegistrationId;

    /**
     * Null when deviceModel is missing from the JSON, so check it before reading any model fields.
     */
    @SerializedName("deviceModel")
    private DeviceModel mDeviceModel;

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String mRegistrationId) {
        this.mRegistrationId = mRegistrationId;
    }

    public DeviceModel getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceModel(DeviceModel mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }

    /**
     * A non-static inner class with a setter for each field, so callers can alter a model after it
     * has been parsed.
     */
    public class DeviceModel{
        @SerializedName("tenantId")
        private String  tenantId;

        /**
         * id is a String here, so any JSON string value is accepted without numeric parsing.
         */
        @SerializedName("id")
        private String  id;

        /**
         * modelNo and name are separate strings, and neither one is derived from the other or from
         * id.
         */
        @SerializedName("modelNo")
        private String modelNo;

        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        /**
         * Kept as a raw string, and nothing here converts it to a date, unlike the getLocaleTime
         * getters of the HubbleResponse subclasses.
         */
        @SerializedName("deletedAt")
        private String deletedAt;

        @SerializedName("udidScheme")
        private String udidScheme;

        @SerializedName("mqttTopicKey")
        private String mqttTopicKey;

        @SerializedName("oldId")
        private String oldId;

        /**
         * Category, clip extension, device type and plan ID are free strings, and nothing here
         * checks them against a fixed set.
         */
        @SerializedName("category")
        private String category;

        /**
         * The detection fields are ints, so an absent key reads as 0 and the setters accept any
         * int. Their meaning is left to the callers.
         */
        @SerializedName("faceDetection")
        private int faceDetection;

        @SerializedName("faceRecognition")
        private int faceRecognition;

        @SerializedName("motionDetection")
        private int  motionDetection;

        @SerializedName("personDetection")
        private int personDetection;

        @SerializedName("clipExtension")
        private String clipExtension;

        /**
         * A boolean that defaults to false when absent, and its getter uses the get prefix rather
         * than is.
         */
        @SerializedName("smartZoneSupported")
        private boolean smartZoneSupported;

        /**
         * Enter and exit are separate ints, with no link enforced between them or to
         * motionDetection.
         */
        @SerializedName("motionDetectionEnter")
        private int motionDetectionEnter;

        @SerializedName("motionDetectionExit")
        private int motionDetectionExit;

        @SerializedName("deviceTypeId")
        private String deviceTypeId;

        @SerializedName("planId")
        private String planId;

        public String getTenantId() {
            return tenantId;
        }

        /**
         * Some setters mark their parameter final and others do not, which makes no difference to
         * callers.
         */
        public void setTenantId(final String tenantId) {
            this.tenantId = tenantId;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public String getModelNo() {
            return modelNo;
        }

        public void setModelNo(String modelNo) {
            this.modelNo = modelNo;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDeletedAt() {
            return deletedAt;
        }

        public void setDeletedAt(String deletedAt) {
            this.deletedAt = deletedAt;
        }

        public String getUdidScheme() {
            return udidScheme;
        }

        public void setUdidScheme(String udidScheme) {
            this.udidScheme = udidScheme;
        }

        public String getMqttTopicKey() {
            return mqttTopicKey;
        }

        public void setMqttTopicKey(String mqttTopicKey) {
            this.mqttTopicKey = mqttTopicKey;
        }

        public String getOldId() {
            return oldId;
        }

        public void setOldId(String oldId) {
            this.oldId = oldId;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getFaceDetection() {
            return faceDetection;
        }

        public void setFaceDetection(int faceDetection) {
            this.faceDetection = faceDetection;
        }

        public int getFaceRecognition() {
            return faceRecognition;
        }

        public void setFaceRecognition(int faceRecognition) {
            this.faceRecognition = faceRecognition;
        }

        public int getMotionDetection() {
            return motionDetection;
        }

        public void setMotionDetection(int motionDetection) {
            this.motionDetection = motionDetection;
        }

        public int getPersonDetection() {
            return personDetection;
        }

        public void setPersonDetection(int personDetection) {
            this.personDetection = personDetection;
        }

        public String getClipExtension() {
            return clipExtension;
        }

        public void setClipExtension(String clipExtension) {
            this.clipExtension = clipExtension;
        }

        /**
         * Returns the primitive value, so a missing key and an explicit false look the same.
         */
        public boolean getSmartZoneSupported() {
            return smartZoneSupported;
        }

        public void setSmartZoneSupported(boolean smartZoneSupported) {
            this.smartZoneSupported = smartZoneSupported;
        }

        public int getMotionDetectionEnter() {
            return motionDetectionEnter;
        }

        public void setMotionDetectionEnter(int motionDetectionEnter) {
            this.motionDetectionEnter = motionDetectionEnter;
        }

        public int getMotionDetectionExit() {
            return motionDetectionExit;
        }

        public void setMotionDetectionExit(int motionDetectionExit) {
            this.motionDetectionExit = motionDetectionExit;
        }

        public String getDeviceTypeId() {
            return deviceTypeId;
        }

        public void setDeviceTypeId(String deviceTypeId) {
            this.deviceTypeId = deviceTypeId;
        }


        /**
         * Read and written as is, and nothing here resolves it to a plan object.
         */
        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }
    }
}
