package base.hubble.meapi.device;

import java.util.Date;

/**
* Structure describes data type of response message returned from server
* after any calling to creating nova PTCameraInfo.
*/
public class CameraInfo {
	
	/**
	 * Fields that are never assigned keep Java defaults: ints are 0, booleans false, and Strings,
	 * Dates and arrays null.
	 */
	private boolean is_available;
	private String time_zone;
	private String snaps_url;
	private int device_model_id;
	private String mode;
	private String firmware_version;
	private String plan_id;
	private Date plan_changed_at;			//date
	private Date last_accessed_date;
	private boolean deactivate;
	private Date target_deactivate_date;	//date
	/**
	 * upnp/stun/relay usage and the matching *_count fields are separate values with separate
	 * getters.
	 */
	private int upnp_usage, stun_usage, relay_usage;
	private int upnp_count, stun_count, relay_count;
	private boolean high_relay_usage;
	private Date relay_usage_reset_date;	//date
	private int latest_relay_usage;
	private Date created_at;				//date
	private Date updated_at;				//date
	private int user_id, id;
	private String registration_id;
	private String name;
	private int firmware_status;
	private String local_ip;
	private Date firmware_time;
	private String host_ssid;
	private String host_router;
	/**
	 * Unlike the other timestamps in this class, this one is kept as a String, not a Date.
	 */
	private String  registration_at;
	
	// added for devices support,
	private Attributes attributes;
	@Deprecated
	private DeviceLocation device_location;
	@Deprecated
	private DeviceAccessibility device_accessibility;
	/**
	 * The C-style "name[]" declaration has the same type as DeviceRecovery[].
	 */
	@Deprecated
	private DeviceRecovery device_recoveries[];
	private DeviceSetting device_settings[];
	
	
	
	/**
	 * @return return Attributes data of BM device. Only return for BM device,
	 */
	public Attributes getAttributes() {
	    // null whenever no attributes were set. Per the doc above, only BM devices carry them.
	    return attributes;
	}
	
	/**
	 * Method return last location of a device,
	 * 
	 * @return - DeviceLocation structure.
	 */
	@Deprecated
	public DeviceLocation getDevice_location() {
		return device_location;
	}

	/**
	 * Method return last accessibility data of a device,
	 * 
	 * @return - DeviceAccessibility structure.
	 */
	@Deprecated
	public DeviceAccessibility getDevice_accessibility() {
		return device_accessibility;
	}
	
	/**
	 * Method return recovery data of a device,
	 * 
	 * @return - DeviceRecovery[] structure.
	 */
	@Deprecated
	public DeviceRecovery[] getDevice_recoveries() {
		// Returns the stored array itself, not a copy, so changes to its elements affect this
		// object.
		return device_recoveries;
	}
	
	
	/**
	 * Method return settings of a device,
	 * 
	 * @return - DeviceSetting[] structure.
	 */
	public DeviceSetting[] getDeviceSettings() {
	    // Returns the stored array itself, not a copy. It may be null.
	    return device_settings;
	}
	
	
	/**
	 * Method returns String containing configured name for nova PT camera.
	 * @return Camera's name.
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 * Method used to change camera's name,
	 * @param name - input typed by user.
	 */
	public void setName(String name) {
		// null and empty names are ignored and the old name is kept. Whitespace-only names are
		// accepted.
		if (null != name && !name.isEmpty()) {
			this.name = name;
		}
	}


	/**
	 * Returns server's Id for nova PT camera.
	 * @return device id.
	 */
	public int getId() {
		// 0 if the id was never set, which cannot be told apart from a real id of 0.
		return id;
	}
	

	/**
	 * Method checks whether camera currently connects to family cloud,
	 * @return - true if camera connects to family cloud otherwise return 
	 * false.
	 */
	public boolean isIs_available() {
		// false both when the camera is unavailable and when the field was never set.
		return is_available;
	}

	/**
	 * Method returns configured time zone of nova PT cameras.
	 * @return Camera's time zone.
	 */
	public String getTime_zone() {
		return time_zone;
	}

	/**
	 * Method returns Url info used to send snapshot from camera to server,
	 * @return upload API.
	 */
	public String getSnaps_url() {
		return snaps_url;
	}

	/**
	 * Method returns camera's device model id.
	 * @return id code of device's model.
	 */
	public int getDevice_model_id() {
		return device_model_id;
	}

	/**
	 * Method return value of BM camera's operation mode,
	 * @return returns a string value of operation mode : MOD/SMB
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Method return configured firmware version of camera,
	 * @return camera's firmware version.
	 */
	public String getFirmware_version() {
		return firmware_version;
	}

	/**
	 * Method return configured plan id of camera,
	 * @return plan id of camera.
	 */
	public String getPlan_id() {
		return plan_id;
	}

	/**
	 * Method return date time when camera decided to change plan,
	 * @return date time.
	 */
	public Date getPlan_changed_at() {
		return plan_changed_at;
	}

	/**
	 * Method return date time when camera was just accessed to family cloud,
	 * @return date time.
	 */
	public Date getLast_accessed_date() {
		return last_accessed_date;
	}
	
	
	/**
	 * Check if a device is deactivated,
	 * @return deactivated status, true if a device is deactivated otherwise 
	 * return false.
	 */
	public boolean isDeactivate() {
		// false when never set, the same as "not deactivated".
		return deactivate;
	}

	/**
	 * Method return deactivated data,
	 * @return date time that device will be deactivated.
	 */
	public Date getTarget_deactivate_date() {
		return target_deactivate_date;
	}

	/**
	 * Method return scanned number of upnp.
	 * @return upnp count.
	 */
	public int getUpnp_usage() {
		return upnp_usage;
	}

	/**
	 * Method return scanned number of stun.
	 * @return stun count.
	 */
	public int getStun_usage() {
		return stun_usage;
	}

	/**
	 * Method return scanned number of relay.
	 * @return scanned number of relay.
	 */
	public int getRelay_usage() {
		return relay_usage;
	}

	/**
	 * Number of upnp connetions from remote devices.
	 * @return upnp number.
	 */
	public int getUpnp_count() {
		return upnp_count;
	}

	/**
	 * Number of stun connetions from remote devices.
	 * @return stun number.
	 */
	public int getStun_count() {
		return stun_count;
	}

	/**
	 * Number of relay connetions from remote devices.
	 * @return relay number.
	 */
	public int getRelay_count() {
		return relay_count;
	}

	/**
	 * check if relay usage is high then threshold value,
	 * @return true if relay usage is overrated otherwise return false.
	 */
	public boolean isHigh_relay_usage() {
		return high_relay_usage;
	}

	/**
	 * Date time when relay usage reset.
	 * @return date time.
	 */
	public Date getRelay_usage_reset_date() {
		return relay_usage_reset_date;
	}

	/**
	 * Method returns latest relay usage.
	 * @return number of relay usage.
	 */
	public int getLatest_relay_usage() {
		return latest_relay_usage;
	}

	/**
	 * Method return date time when the camera was created on family cloud,
	 * @return date time.
	 */
	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * Method return date time when the camera was updated on family cloud,
	 * @return date time.
	 */
	public Date getUpdated_at() {
		return updated_at;
	}

	/**
	 * Method return user's id,
	 * @return id of user.
	 */
	public int getUser_id() {
		return user_id;
	}
	
	/**
	 * Getter method for the variable, registration id.
	 * @return the registration_id
	 */
	public String getRegistration_id() {
		return registration_id;
	}

	/**
	 * Setter for the variable, registration id.
	 * @param registration_id the registration_id to set
	 */
	public void setRegistration_id(String registration_id) {
		// Unlike setName, this stores null or empty values as given.
		this.registration_id = registration_id;
	}

	/**
	 * Method used to get the firmware status code,
	 * 
	 * @return the firmware status.
	 */
	public int getFirmware_status() {
		return firmware_status;
	}

	/**
	 * Method used to set the firmware status code,
	 *
	 * @param firmware_status the firmware_status to set
	 */
	public void setFirmware_status(int firmware_status) {
		// Stored as given, with no range check.
		this.firmware_status = firmware_status;
	}
	/**
	 * Method used to get local ip address,
	 * 
	 * @return the local ip address.
	 */
	public String getLocal_ip() {
		return local_ip;
	}

	/**
	 * Method used to set local IP address,
	 * @param local_ip the local_ip to set
	 */
	public void setLocal_ip(String local_ip) {
		this.local_ip = local_ip;
	}
	/**
     * Method used to get firmware time,
     * 
     * @return the firmware time.
     */
	public Date getFirmware_time() {
		// Returns the same Date object, so a caller that modifies it changes this field.
		return firmware_time;
	}

	/**
	 * @param firmware_time the firmware_time to set
	 */
	public void setFirmware_time(Date firmware_time) {
		// Keeps the caller's Date reference. Later changes to that Date show through here.
		this.firmware_time = firmware_time;
	}

	/**
	 * Getter method for host ssid string
	 * @return String of host ssid
	 */
	public String getHost_ssid() {
		return host_ssid;
	}

	/**
	 * Setter method for string of host ssid field
	 * @param host_ssid : ssid of wifi host.
	 */
	public void setHost_ssid(String host_ssid) {
		this.host_ssid = host_ssid;
	}

	/**
	 * Getter method for host router string
	 * @return string of host router.
	 */
	public String getHost_router() {
		return host_router;
	}

	/**
	 * Setter method for host router string.
	 * @param host_router Host router ip address for wifi network.
	 */
	public void setHost_router(String host_router) {
		this.host_router = host_router;
	}
	/**
	 * @return the registration_at
	 */
	public String getRegistration_at() {
		return registration_at;
	}

	/**
	 * Setter for the variable, registration at.
	 * @param registration_at the registration_at to set
	 */
	public void setRegistration_at(String registration_at) {
		this.registration_at = registration_at;
	}
	
	

}
