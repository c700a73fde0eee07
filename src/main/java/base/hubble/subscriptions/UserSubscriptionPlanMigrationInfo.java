/*
 * Gson model of a plan-migration response: a status code and message plus a "data" list nested
 * three levels deep, data to planMigrationInfos to planMigrationInfo. The innermost object holds
 * the package code, the current plan name, the target plan name and the migration type. Each level
 * is a Serializable holder with plain getters and setters and no validation, so a missing key
 * leaves its field null or zero.
 */
package base.hubble.subscriptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserSubscriptionPlanMigrationInfo implements Serializable {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    /**
     * Filled from the "data" key; both getter and setter pairs below read and write this same
     * list.
     */
    @SerializedName("data")
    private List<UsersSubscriptionPlanInfo> usersSubscriptionPlanInfos;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<UsersSubscriptionPlanInfo> getUsersSubscriptionPlanInfos() {
        return usersSubscriptionPlanInfos;
    }

    public void setUsersSubscriptionPlanInfos(List<UsersSubscriptionPlanInfo> usersSubscriptionPlanInfos) {
        this.usersSubscriptionPlanInfos = usersSubscriptionPlanInfos;
    }

    /**
     * Alias of getUsersSubscriptionPlanInfos that returns the same list reference, so changes made
     * through either name are shared.
     */
    public List<UsersSubscriptionPlanInfo> getPlanMigrationInfoDetails() {
        return usersSubscriptionPlanInfos;
    }

    /**
     * Setting through this alias replaces the same list that setUsersSubscriptionPlanInfos sets.
     */
    public void setPlanMigrationInfoDetails(List<UsersSubscriptionPlanInfo> usersSubscriptionPlanInfos) {
        this.usersSubscriptionPlanInfos = usersSubscriptionPlanInfos;
    }

    /**
     * One element of the "data" array; its only content is the "planMigrationInfos" list.
     */
    public static class UsersSubscriptionPlanInfo implements Serializable {

        @SerializedName("planMigrationInfos")
        private List<PlanMigrationInfo> planMigrationInfoDetails;

        public List<PlanMigrationInfo> getPlanMigrationInfoDetails() {
            return planMigrationInfoDetails;
        }

        public void setPlanMigrationInfoDetails(List<PlanMigrationInfo> planMigrationInfoDetails) {
            this.planMigrationInfoDetails = planMigrationInfoDetails;
        }
    }

    /**
     * Wraps a single "planMigrationInfo" object rather than holding the fields directly, matching
     * one more nesting level in the JSON.
     */
    public static class PlanMigrationInfo implements Serializable {

        @SerializedName("planMigrationInfo")
        private PlanMigrationInfoDetail planMigrationInfoDetails;

        public PlanMigrationInfoDetail getPlanMigrationInfoDetails() {
            return planMigrationInfoDetails;
        }

        public void setPlanMigrationInfoDetails(PlanMigrationInfoDetail planMigrationInfoDetails) {
            this.planMigrationInfoDetails = planMigrationInfoDetails;
        }
    }

    /**
     * Innermost level of the nesting; every field is a String taken from the camelCase key of the
     * same name, and none is checked or defaulted.
     */
    public static class PlanMigrationInfoDetail implements Serializable {


        @SerializedName("packageCode")
        private String packageCode;

        @SerializedName("userPlanName")
        private String userPlanName;

        @SerializedName("migrationPlanName")
        private String migrationPlanName;

        @SerializedName("migrationType")
        private String migrationType;

        public String getMigrationPlanName() {
            return migrationPlanName;
        }

        public void setMigrationPlanName(String migrationPlanName) {
            this.migrationPlanName = migrationPlanName;
        }

        public String getUserPlanName() {
            return userPlanName;
        }

        public void setUserPlanName(String userPlanName) {
            this.userPlanName = userPlanName;
        }

        public String getMigrationType() {
            return migrationType;
        }

        public void setMigrationType(String migrationType) {
            this.migrationType = migrationType;
        }

        public String getPackageCode() {
            return packageCode;
        }

        public void setPackageCode(String packageCode) {
            this.packageCode = packageCode;
        }
    }
}
