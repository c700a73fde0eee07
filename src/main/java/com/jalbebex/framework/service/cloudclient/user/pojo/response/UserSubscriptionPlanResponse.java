/*
 * Maps a user's subscription plans and an account token from the "data" object. The outer getters
 * step into SubscriptionPlanResponse and return null when "data" was absent. Each PlanResponse
 * describes one plan, with its expiry available both raw and as a Date through
 * Config.getLocaleTime. A plan entry can also carry a list of UserPlan.LastTransactions, which its
 * setter can replace after parsing.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import base.hubble.database.UserPlan;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;
import com.jalbebex.framework.service.cloudclient.Config;

import java.util.Date;
import java.util.List;

public class UserSubscriptionPlanResponse extends HubbleResponse {

    @SerializedName("data")
    private SubscriptionPlanResponse mSubscriptionPlanResponse;

    /**
     * Returns the parsed array as it is. Null means either no "data" object or no "plans" key.
     */
    public PlanResponse[] getPlanResponse() {
        if (null != mSubscriptionPlanResponse) {
            return mSubscriptionPlanResponse.mPlanResponseList;
        }
        return null;
    }

    /**
     * Reads norverex_account_token, returning null when the payload or the key is absent.
     */
    public String getNorverexToken() {
        if (null != mSubscriptionPlanResponse) {
            return mSubscriptionPlanResponse.mNorverexAccountToken;
        }
        return null;
    }


    public class SubscriptionPlanResponse {
        @SerializedName("plans")
        private PlanResponse[] mPlanResponseList;
        @SerializedName("norverex_account_token")
        private String mNorverexAccountToken;

    }

    public class PlanResponse {
        /**
         * A primitive long, so a missing user_id reads as 0.
         */
        @SerializedName("user_id")
        private long mUserID;

        @SerializedName("state")
        private String mPlanState;

        @SerializedName("subscription_source")
        private String mSubSource;

        @SerializedName("plan_id")
        private String mPlanID;

        @SerializedName("subscription_uuid")
        private String mSubUUID;

        @SerializedName("expires_at")
        private String mExpiresAt;

        @SerializedName("label")
        private String mPlanLabel ;

        /**
         * The subscriptionStatus key is camelCase, unlike the snake_case keys above. Its elements
         * are parsed directly into UserPlan.LastTransactions.
         */
        @SerializedName("subscriptionStatus")
        private List<UserPlan.LastTransactions> mSubscriptionStatus;


        /**
         * Converts the value through Config.getLocaleTime on each call. Use getExpireTimeInStr
         * when the server's original text is needed.
         */
        public Date getExpireTime() {
            return Config.getLocaleTime(mExpiresAt);
        }

        public String getExpireTimeInStr() {
            return mExpiresAt;
        }


        public String getPlanState() {
            return mPlanState;
        }

        public String getPlanSource() {
            return mSubSource;
        }

        public String getPlanID() {
            return mPlanID;
        }

        public String getSubUUID() {
            return mSubUUID;

        }

        public long getUserId() {
            return (mUserID);
        }

        public List<UserPlan.LastTransactions> getSubscriptionStatus() {
            return mSubscriptionStatus;
        }

        public void setSubscriptionStatus(List<UserPlan.LastTransactions> lastTransactionsList) {
            this.mSubscriptionStatus = lastTransactionsList;
        }

        public String getmPlanLabel() {
            return mPlanLabel;
        }

        public void setmPlanLabel(String mPlanLabel) {
            this.mPlanLabel = mPlanLabel;
        }

    }
}
