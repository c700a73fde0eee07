/*
 * Holds one device's cry add-on plan, expiry and state as an ActiveAndroid row, with Gson keys
 * equal to the column names.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "Device_CryAddOnDetails")
public class CryAddOnDetails extends Model   implements Serializable {

    @Column(name = "plan" )
    @SerializedName("plan")
    private String plan;

    /**
     * Kept as a raw long; no unit or range is applied here.
     */
    @Column(name = "expiry" )
    @SerializedName("expiry")
    private long expiry;

    @Column(name = "state" )
    @SerializedName("state")
    private String state;

    /**
     * The source must be non-null, since each field is read from it without a check; the copy gets
     * its own Model state and no row id from the source.
     */
    public CryAddOnDetails(CryAddOnDetails addOnDetails) {
        super();
        this.expiry = addOnDetails.getExpiry();
        this.plan = addOnDetails.getPlan();
        this.state = addOnDetails.getState();
    }

    public long getExpiry() {
        return expiry;
    }

    public String getPlan() {
        return plan;
    }

    public String getState() {
        return state;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setState(String state) {
        this.state = state;
    }
}
