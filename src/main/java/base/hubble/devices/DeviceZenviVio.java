package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The ZenviVio (P2P service) account of a device as the server sends it. */
public class DeviceZenviVio implements Serializable {

    @SerializedName("zenvivio_sid")
    String sid;

    @SerializedName("zenvivio_password")
    String password;

    public String getSid() { return sid; }
    public String getPassword() { return password; }
}
