/*
 * Actor base for mDNS scans that dispatches scan messages by type and hands the final resolved
 * services to a subclass as device profiles. A scan-started message schedules a StopScanningMdns
 * 5000 ms later, and a scan result is mapped to SerializableDeviceProfile objects and passed to
 * onMdnsScanCompleted.
 */
package com.jalbebex.devcomm;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;

import base.hubble.database.Attributes;
import base.hubble.devices.DeviceLocation;
import base.hubble.devices.DeviceSetting;
import base.hubble.devices.SerializableDeviceProfile;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanFailed;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanRequest;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanResult;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanStarted;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanStopped;
import com.jalbebex.devcomm.models.mdns.messages.StopScanningMdns;

import java.util.ArrayList;
import java.util.List;

public abstract class MdnsScannerActor extends Actor {

	Context context;
	
	public MdnsScannerActor (Context context) {
		this.context = context;
	}
	
	
	public MdnsScannerActor() {
		//DO not do anything here
	}
	
	
	@Override
	public Object receive(Object msg) {
		
		if (msg instanceof MdnsScanRequest) {
			startDiscovery();
		} else if (msg instanceof StopScanningMdns) {
			stopDiscovery();
		} else if (msg instanceof MdnsScanResult) {
			mdnsScanComplete(((MdnsScanResult) msg).services);
		} else if (msg instanceof MdnsScanStarted){
			onMdnsScanStarted(((MdnsScanStarted)msg).serviceType);
		} else if (msg instanceof MdnsScanStopped) {
			
		} else if (msg instanceof MdnsScanFailed) {
			stopDiscovery();
		}
		return null;
	}
	
	private void onMdnsScanStarted(String serviceType) {
		// Schedules a StopScanningMdns 5000 ms after the scan starts, which bounds the scan
		// length.
		after(5000, new StopScanningMdns());
	}

	private void mdnsScanComplete(List<NsdServiceInfo> services) {
		onMdnsScanCompleted(buildDeviceProfilesFromServices(services));
	}

	/**
	 * Builds one profile per service: the name is the service name, the location is the host
	 * address plus the port as a string (port 8080 becomes "8080"), and settings and attributes
	 * are empty.
	 */
	private List<SerializableDeviceProfile> buildDeviceProfilesFromServices(List<NsdServiceInfo> services) {

		List<SerializableDeviceProfile> profiles = new ArrayList<SerializableDeviceProfile>();
		for (NsdServiceInfo info : services) {
			ArrayList<DeviceSetting> settings = new ArrayList<DeviceSetting>();
			profiles.add(new SerializableDeviceProfile(info.getServiceName(),new DeviceLocation(info.getHost().getHostAddress(), ""+info.getPort()), settings,new Attributes()));
		}
		return profiles;
	}

	/**
	 * Subclass hook that receives the built profiles; because it is package-private,
	 * implementations must live in this package.
	 */
	abstract void onMdnsScanCompleted(List<SerializableDeviceProfile> services);
	private void startDiscovery(){};
	private void stopDiscovery(){};
}
