/*
 * Gson-mapped API key record in which each @SerializedName matches its field name; every value,
 * including passwordChangeCount, is kept as a string.
 */
package base.hubble.meapi.device;

import com.google.gson.annotations.SerializedName;

public class ZenviVioApiKey {
    @SerializedName("sid")
    String sid;

    @SerializedName("password")
    String password;

    @SerializedName("purchasedAt")
    String purchasedAt;

    @SerializedName("enabledAt")
    String enabledAt;

    @SerializedName("expiresAt")
    String expiresAt;

    @SerializedName("associatedDeviceId")
    String associatedDeviceId;

    @SerializedName("passwordChangeCount")
    String passwordChangeCount;

    @SerializedName("id")
    String id;

}
