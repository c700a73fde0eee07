/*
 * Plain holder of the settings used to configure a device: the home network name, the target
 * network's SSID, IP address, security type and password, an access token, TLS and mode flags, and
 * a bootstrap URL response. Most fields are public, so callers may use either the setters or the
 * fields directly; nothing is validated or derived.
 */
package com.jalbebex.framework.device;

import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;

/**
 * This POJO have all the configuration parameter for specific of configuring device/
 * 
 * 
 */
public class Configuration {

	/**
	 * Wi-Fi security kinds a configuration can name; securityType stays null until it is set.
	 */
	public static enum SecurityType  {
		WPA,WEP,OPEN;
	}
	
	private String mHomeSSID;
	public boolean isTLSSupport;
	public boolean isModeEnable;
	public String ssid;
	public String ipAddress;
	public SecurityType securityType;
	public String passWord;
	/**
	 * Has no getter or setter, so it is only reachable as a public field.
	 */
	public String accessToken;
	private BootStrapURLResponse bootStrapURLResponse;
	/**
	 * Starts false and is read back through isRemoteTLSSupportDisable rather than a getter named
	 * after the field.
	 */
	public boolean isForceTLSSupportDisable=false;

	public String getHomeSSID() {
		return mHomeSSID;
	}

	public void setHomeSSID(String homeSSID) {
		mHomeSSID = homeSSID;
	}

	public boolean isTLSSupport() {
		return isTLSSupport;
	}

	public void setTLSSupport(boolean tlsSupport) {
		this.isTLSSupport = tlsSupport;
	}
	
	public boolean isModeEnable() {
		return isModeEnable;
	}

	public void setModeEnable(boolean modeEnable) {
		this.isModeEnable = modeEnable;
	}

	public String getSsid() {
		return ssid;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public SecurityType getSecurityType() {
		return securityType;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setSecurityType(SecurityType securityType) {
		this.securityType = securityType;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	

	public BootStrapURLResponse getBootStrapURLResponse() {
		return bootStrapURLResponse;
	}

	public void setBootStrapURLResponse(BootStrapURLResponse bootStrapURLResponse) {
		this.bootStrapURLResponse = bootStrapURLResponse;
	}
	
	/**
	 * Returns the flag stored by setForceTLSSupportDisable.
	 */
	public boolean isRemoteTLSSupportDisable() {
		return this.isForceTLSSupportDisable;
	}

	public void setForceTLSSupportDisable(boolean tlsSupport) {
		this.isForceTLSSupportDisable = tlsSupport;
	}

}
