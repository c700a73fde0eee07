/*
 * Saves a subscription free trial as an ActiveAndroid row in FreeTrial, copied from the
 * subscriptions-package object that has the same simple name. isActive reads the stored status.
 * The two timestamp getters write a fallback value into their fields when those fields are unset.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "FreeTrial")
public class FreeTrial extends Model {
    @Column(name = "planId")
    public String planId;

    @Column(name = "status")
    public String status;

    @Column(name = "trialPeriodDays")
    public int trialPeriodDays;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    /**
     * The Java field is subscriptionSource, but the column is named source, matching getSource on
     * the copied object.
     */
    @Column(name = "source")
    public String subscriptionSource;

    public FreeTrial() {
        super();
    }

    public FreeTrial(base.hubble.subscriptions.FreeTrial freeTrial) {
        super();
        if (freeTrial != null) {
            this.planId = freeTrial.getPlanId();
            this.status = freeTrial.getStatus();
            this.trialPeriodDays = freeTrial.getTrialPeriodDays();
            this.createdAt = freeTrial.getCreatedAt();
            this.updatedAt = freeTrial.getUpdatedAt();
            this.subscriptionSource = freeTrial.getSource();
        }
    }

    public boolean isActive() {
        // Only the exact lowercase text "active" counts; null, "Active" or any other status gives
        // false.
        return status != null && status.equals("active");
    }

    public String getPlanId() { return planId; }
    public void setPlanId(String plan_id) {this.planId = plan_id; }
    public String getStatus(){ return status; }
    public void setStatus(String status) { this.status = status; }
    public int getTrialPeriodDays(){ return trialPeriodDays; }
    public void setTrialPeriodDays(int trialPeriodDays) { this.trialPeriodDays = trialPeriodDays; }
    public String getCreatedAt(){
        // A null createdAt is replaced in the field itself, so after this call the object holds
        // "expired" and a later save writes that text to the column. getUpdatedAt does the same
        // for updatedAt.
        if (createdAt == null) {
            createdAt = "expired";
        }
        return createdAt;
    }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getUpdatedAt(){
        if (updatedAt == null) {
            updatedAt = "expired";
        }
        return updatedAt;
    }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public String getSubscriptionSource(){ return subscriptionSource; }
    public void setSubscriptionSource(String subscriptionSource) { this.subscriptionSource = subscriptionSource; }
}
