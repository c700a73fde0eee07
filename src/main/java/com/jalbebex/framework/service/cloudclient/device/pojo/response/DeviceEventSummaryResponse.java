/*
 * Maps an event-summary reply that can carry three rollups side by side, under "dataMonth",
 * "dataDaily" and "dataWeek". Each rollup class has the same shape: a user string, a device string
 * and a "Summary" array of DeviceSummaryDetail entries. Only the getter name of the array differs
 * between them. Any rollup whose key is missing stays null, so callers must check the one they
 * need.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class DeviceEventSummaryResponse extends HubbleResponse {


    public DeviceSummaryMonthly getDeviceSummaryMonthly() {
        return mDeviceSummaryMonthly;
    }

    @SerializedName("dataMonth")
    private DeviceSummaryMonthly mDeviceSummaryMonthly;


    public DeviceSummaryDaily getDeviceSummaryDaily() {
        return mDeviceSummaryDaily;
    }

    @SerializedName("dataDaily")
    private DeviceSummaryDaily mDeviceSummaryDaily;


    public DeviceSummaryWeekly getDeviceSummaryWeekly() {
        return mDeviceSummaryWeekly;
    }

    @SerializedName("dataWeek")
    private DeviceSummaryWeekly mDeviceSummaryWeekly;

    /**
     * Monthly rollup. Its "Summary" array is returned as the same reference Gson filled, so a
     * change made through one caller is seen by every other caller.
     */
    public class DeviceSummaryMonthly{


        @SerializedName("User")
        private String mUser;

        public String getUser() {
            return mUser;
        }

        @SerializedName("Device")
        private String mDevice;

        public String getDevice() {
            return mDevice;
        }

        @SerializedName("Summary")
        private DeviceSummaryDetail[] mDeviceSummaryMonthlyDetail;

        public DeviceSummaryDetail[] getDeviceSummaryMonthlyDetail() {
            return mDeviceSummaryMonthlyDetail;
        }

    }

    /**
     * Daily rollup with the same layout as the monthly one; the array is null when the reply has
     * no "Summary" key.
     */
    public class DeviceSummaryDaily{


        @SerializedName("User")
        private String mUser;

        public String getUser() {
            return mUser;
        }

        @SerializedName("Device")
        private String mDevice;

        public String getDevice() {
            return mDevice;
        }

        @SerializedName("Summary")
        private DeviceSummaryDetail[] mDeviceSummaryDailyDetail;

        public DeviceSummaryDetail[] getDeviceSummaryDailyDetail() {
            return mDeviceSummaryDailyDetail;
        }

    }

    /**
     * Weekly rollup, read from the same three keys as the other two.
     */
    public class DeviceSummaryWeekly{


        @SerializedName("User")
        private String mUser;

        public String getUser() {
            return mUser;
        }

        @SerializedName("Device")
        private String mDevice;

        public String getDevice() {
            return mDevice;
        }

        @SerializedName("Summary")
        private DeviceSummaryDetail[] mDeviceSummaryWeeklyDetail;

        public DeviceSummaryDetail[] getDeviceSummaryWeeklyDetail() {
            return mDeviceSummaryWeeklyDetail;
        }

    }

}
