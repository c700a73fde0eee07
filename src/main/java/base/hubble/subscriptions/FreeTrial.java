/*
 * Holds one free-trial record that Gson fills from snake_case JSON keys. Every field is read-only
 * from outside except source, which also has a setter.
 */
package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FreeTrial implements Serializable {

    @SerializedName("trial_period_days")
    int trialPeriodDays;

    @SerializedName("plan_id")
    String planId;

    @SerializedName("id")
    int id;

    @SerializedName("updated_at")
    String updatedAt;

    @SerializedName("status")
    String status;

    @SerializedName("created_at")
    String createdAt;

    @SerializedName("source")
    private String source;

    /**
     * Any status other than "active", compared ignoring case, counts as expired, so "ACTIVE" is
     * not expired but "pending" is; a null status throws NullPointerException.
     */
    public boolean isExpired() {
        return !status.equalsIgnoreCase("active");
    }

    public int getId() {
        return id;
    }

    public String getPlanId() {
        return planId;
    }

    public String getStatus() {
        return status;
    }

    public int getTrialPeriodDays() {
        return trialPeriodDays;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
