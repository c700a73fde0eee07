/*
 * Each field is exposed through a getter only. With no setter and no constructor taking values,
 * this class itself never assigns them, so the strings start null and deviceCount starts at 0.
 */
package com.jalbebex.framework.service.device.model;

/** The user profile row of the local device database. */
public class Profile {
    private String profileId;
    private String fname;
    private String lname;
    private String email;
    private String phonenumber;
    private String dob;
    private String city;
    private String country;
    /**
     * The number of devices on the profile, kept as an int while every other field is a string.
     */
    private int deviceCount;
    private String apiKey;

    public String getProfileId() { return profileId; }
    public String getFname() { return fname; }
    public String getLname() { return lname; }
    public String getEmail() { return email; }
    public String getPhonenumber() { return phonenumber; }
    public String getDob() { return dob; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public int getDeviceCount() { return deviceCount; }
    public String getApiKey() { return apiKey; }
}
