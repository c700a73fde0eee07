/*
 * A plain holder with a getter and a setter for each of its five fields. Nothing is validated, so
 * the strings are null and type is 0 until their setters are called.
 */
package com.jalbebex.framework.service.connectivity;

/** A device found nearby (a camera's access point, a router the camera sees, a Bluetooth device). */
public class RemoteDevice {
    private String name;
    private String address;
    private String macAddress;
    private String securityType;
    /**
     * The numeric kind given by the setter's caller; this class attaches no meaning to the values.
     */
    private int type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public String getSecurityType() { return securityType; }
    public void setSecurityType(String securityType) { this.securityType = securityType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
