package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Change, cancel or renewal of one subscription. The UUID goes in the URL; the plan and device
 * registration id are added to the body by AccountManager.
 */
public class UpdateSubscription extends HubbleRequest {
    private transient String mSubscriptionUUID;
    private transient String mPlanID;
    private transient String mDeviceRegID;

    public UpdateSubscription(String authToken, String subscriptionUUID, String planID, String deviceRegID) {
        setAuthToken(authToken);
        mSubscriptionUUID = subscriptionUUID;
        mPlanID = planID;
        mDeviceRegID = deviceRegID;
    }

    public String getSubscriptionUUID() {
        return mSubscriptionUUID;
    }

    public String getPlanID() {
        return mPlanID;
    }

    public String getDeviceRegID() {
        return mDeviceRegID;
    }
}
