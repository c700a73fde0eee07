/*
 * Maps a user's current purchase plan from the "data" object into the nested PurchasePlanDetails.
 * Callers fetch it through getPurchasePlanDetails and then query it. Price, plan and state stay as
 * the strings the server sent. Only the period end is turned into a Date.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.util.Date;

public class UserPlanResponse extends HubbleResponse {
    /**
     * Returns null when the response carried no "data" object, so callers must check before using
     * the details.
     */
    public PurchasePlanDetails getPurchasePlanDetails() {
        return mPurchasePlanDetails;
    }

    @SerializedName("data")
    private PurchasePlanDetails mPurchasePlanDetails;

    public class PurchasePlanDetails {

        @SerializedName("subscription_price_cents")
        private String mSubscriptionPriceCents;

        @SerializedName("subscription_plan")
        private String mSubscriptionPlan;
        @SerializedName("subscription_uuid")
        private String mSubscriptionUUID;
        /**
         * Stores current_period_ends_at under the name mExpireAt and exposes it only in converted
         * form through getExpireAt.
         */
        @SerializedName("current_period_ends_at")
        private String mExpireAt;

        @SerializedName("pending_subscription")
        private PendingPlanDetails mPendingPlanDetails;
        @SerializedName("subscription_state")
        private String mSubscriptionState;


        public PurchasePlanDetails() {
        }

        public String getSubscriptionState() {
            return mSubscriptionState;
        }

        /**
         * The price stays a string of cents as received, so callers needing a number must parse it
         * themselves.
         */
        public String getSubscriptionPriceCents() {
            return mSubscriptionPriceCents;
        }

        public String getSubscriptionUUID() {
            return mSubscriptionUUID;
        }

        public String getSubscriptionPlan() {
            return mSubscriptionPlan;
        }

        /**
         * Converts the value through getLocaleTime on every call, so the raw string is never
         * handed out.
         */
        public Date getExpireAt() {
            return getLocaleTime(mExpireAt);
        }

        public PendingPlanDetails getPendingPlanDetails() {
            return mPendingPlanDetails;
        }
    }

    public class PendingPlanDetails {
    }
}
