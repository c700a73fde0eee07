/*
 * Maps an offer-check reply: the data object becomes UserData, which holds the array found under
 * the capitalised Campaigns key.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class CheckOffersForUserResponse  extends HubbleResponse {

    /**
     * Package-private and null when data is absent. The setter lets callers replace the parsed
     * value.
     */
    @SerializedName("data")
    UserData mAppResponse;

    public UserData getmAppResponse() {
        return mAppResponse;
    }

    public void setmAppResponse(UserData mAppResponse) {
        this.mAppResponse = mAppResponse;
    }

    public class  UserData {

        /**
         * The key is case-sensitive, so a lower-case campaigns key would leave this array null.
         */
        @SerializedName("Campaigns")
        UserOfferResponseDeatils[] mSubUserCampaignsParas;

        public UserOfferResponseDeatils[] getmSubUserCampaignsParas() {
            return mSubUserCampaignsParas;
        }

        public void setmSubUserCampaignsParas(UserOfferResponseDeatils[] mSubUserCampaignsParas) {
            this.mSubUserCampaignsParas = mSubUserCampaignsParas;
        }
    }
}
