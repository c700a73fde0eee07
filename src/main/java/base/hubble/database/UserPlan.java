/*
 * Stores a user's subscription plan as an ActiveAndroid row: plan and user ids, subscription id,
 * source, state, label, expiry, a sync time and a list of last-transaction groups. The nested
 * Transactions and LastTransactions classes carry Gson names, so the transaction list maps to JSON
 * with the keys lastTransactions, originalTransactionId and status. The full constructor fills in
 * defaults for a missing expiry or transaction list, while the setters store whatever they
 * receive.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserPlan extends Model {
    @Column(name = "user_id")
    private long mUserId;

    @Column(name = "plan_id")
    private String mPlanId;

    @Column(name = "subscription_uuid")
    private String mSubscriptionUUID;

    @Column(name = "subscription_source")
    private String mSubscriptionSource;

    @Column(name = "state")
        private String mState;

    @Column(name = "label")
    private String mPlanLabel;

    @Column(name = "expires_at")
    private String mExpireAt;

    @Column(name = "time")
    private long mSyncTime;

    /**
     * Each LastTransactions entry holds its own list of Transactions, so reading a status goes
     * through two levels of lists.
     */
    @Column(name = "subscriptionStatus")
    private List<LastTransactions> mSubscriptionStatus;

    public UserPlan() {
        super();
    }

    /**
     * The plan id comes before the user id and the label comes last, out of field order, so
     * callers must match this parameter order. Swapping two String arguments would still compile
     * without any warning.
     */
    public UserPlan(String mPlanId, long mUserId, String uuid, String subscriptionSource,String state, String expiresAt,long time, List<LastTransactions> status,String planLabel) {
        this.mUserId = mUserId;
        this.mPlanId = mPlanId;
        this.mSubscriptionUUID = uuid;
        this.mSubscriptionSource = subscriptionSource;
        this.mState = state;
        this.mPlanLabel = planLabel;
        // A null expiry becomes the empty string, so getExpireAt returns non-null for objects
        // built here. setExpireAt applies no such default.
        this.mExpireAt = expiresAt == null ? "" : expiresAt;
        this.mSyncTime = time;
        // With the default, getSubscriptionStatus().get(0).getTransactions().get(0) returns status
        // "-1" and an empty original transaction id. Callers that read the first entry therefore
        // find a value even when none was supplied.
        if (status == null) {
            // Default to a single transaction with status "-1" when none is given
            status = new ArrayList<>();
            LastTransactions lastTransactions = new LastTransactions();
            List<Transactions> transactions = new ArrayList<>();
            Transactions trans = new Transactions();
            trans.setStatus("-1");
            trans.setOriginalTransactionId("");
            transactions.add(trans);
            lastTransactions.setTransactions(transactions);
            status.add(lastTransactions);
        }
        this.mSubscriptionStatus = status;
    }

    public String getExpireAt() {
        return mExpireAt;
    }

    public void setExpireAt(String mExpireAt) {
        this.mExpireAt = mExpireAt;
    }

    public String getState(){
        return mState;
    }

    public void setState(String state){
        this.mState = state;
    }

    public String getSubscriptionSource(){
        return mSubscriptionSource;
    }

    public void setSubscriptionSource(String source){
        this.mSubscriptionSource = source;
    }

    public String getSubscriptionUUID() {
        return mSubscriptionUUID;
    }

    public void setSubscriptionUUID(String uuid) {
        this.mSubscriptionUUID = uuid;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public void setPlanId(String mPlanId) {
        this.mPlanId = mPlanId;
    }

    public void setSyncTime(long syncTime) {
        this.mSyncTime = syncTime;
    }

    public long getSyncTime(){
        return mSyncTime;
    }

    public List<LastTransactions> getSubscriptionStatus() {
        return mSubscriptionStatus;
    }

    /**
     * Stores the list reference as given, including null, without the default that the constructor
     * builds.
     */
    public void setSubscriptionStatus(List<LastTransactions> status) {
        this.mSubscriptionStatus = status;
    }

    public String getmPlanLabel() {
        return mPlanLabel;
    }

    public void setmPlanLabel(String mPlanLabel) {
        this.mPlanLabel = mPlanLabel;
    }

    /**
     * Static, so it can be created without an enclosing UserPlan, as the constructor does.
     */
    public static class LastTransactions {
        @SerializedName("lastTransactions")
        private List<Transactions> transactions;

        public List<Transactions> getTransactions() {
            return transactions;
        }

        public void setTransactions(List<Transactions> transactions) {
            this.transactions = transactions;
        }

    }

    public static class Transactions {
        @SerializedName("originalTransactionId")
        private String originalTransactionId;

        @SerializedName("status")
        private String status;

        public String getOriginalTransactionId() {
            return originalTransactionId;
        }

        public void setOriginalTransactionId(String originalTransactionId) {
            this.originalTransactionId = originalTransactionId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

}
