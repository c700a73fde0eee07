package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

/**
 * One plan the user holds: its plan id and its state ("active", "canceled", "expired"...).
 */
public class UserSubscription {
    @SerializedName("plan_id")
    private String planId;
    @SerializedName("state")
    private String state;

    public UserSubscription(String planId, String state) {
        this.planId = planId;
        this.state = state;
    }

    public String getPlanId() {
        return planId;
    }

    public String getState() {
        return state;
    }
}
