/*
 * Holds what is known about one P2P device (registration id, firmware version, MAC, model id,
 * local IP and availability). It is Parcelable so that lists of devices can travel in Intent
 * extras, the way NetworkChangeReceiver reads them. Serialization writes the fields in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.jalbebex.framework.service.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class P2pDevice implements Parcelable {
    private String mRegistrationId;
    private String mFwVersion;
    private String mMacAddress;
    private String mModelId;
    private String mLocalIp;
    private boolean mAvailable;

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.mRegistrationId = registrationId;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.mFwVersion = fwVersion;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public String getModelId() {
        return mModelId;
    }

    public void setModelId(String mModelId) {
        this.mModelId = mModelId;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public void setLocalIp(String mLocalIp) {
        this.mLocalIp = mLocalIp;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean mAvailable) {
        this.mAvailable = mAvailable;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in P2pDevice(Parcel); reordering either
        // side shifts every field after the change.
        dest.writeString(this.mRegistrationId);
        dest.writeString(this.mFwVersion);
        dest.writeString(this.mMacAddress);
        dest.writeString(this.mModelId);
        dest.writeString(this.mLocalIp);
        // The boolean goes out as a single byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.mAvailable ? (byte) 1 : (byte) 0);
    }

    public P2pDevice() {
    }

    protected P2pDevice(Parcel in) {
        this.mRegistrationId = in.readString();
        this.mFwVersion = in.readString();
        this.mMacAddress = in.readString();
        this.mModelId = in.readString();
        this.mLocalIp = in.readString();
        this.mAvailable = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract so that Parcel and Intent can rebuild single instances
     * and arrays.
     */
    public static final Parcelable.Creator<P2pDevice> CREATOR = new Parcelable.Creator<P2pDevice>() {
        @Override
        public P2pDevice createFromParcel(Parcel source) {
            return new P2pDevice(source);
        }

        @Override
        public P2pDevice[] newArray(int size) {
            return new P2pDevice[size];
        }
    };

    @Override
    public String toString() {
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "registrationId %s, fw version %s, mac %s, model id %s, local ip %s, available %s",
                mRegistrationId, mFwVersion, mMacAddress, mModelId, mLocalIp, String.valueOf(mAvailable));
    }

    public boolean isDeviceSupportLocalTLSComm() {
        // True only for the three listed model ids; the model id must be set first, since equals
        // is called on it.
        return mModelId.equals("0068") || mModelId.equals("0072") || mModelId.equals("0168");
    }
}
