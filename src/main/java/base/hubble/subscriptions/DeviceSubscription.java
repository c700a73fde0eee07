package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

/**
 * One camera of the user's subscription list: its name, registration id and the plan it is on
 * (null or empty when it is on none).
 */
public class DeviceSubscription {
    @SerializedName("name")
    private String name;
    @SerializedName("registration_id")
    private String registrationId;
    @SerializedName("plan_id")
    private String planId;

    public String getName() {
        return name;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }
}
