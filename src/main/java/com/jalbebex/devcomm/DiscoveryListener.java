package com.jalbebex.devcomm;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanFailed;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanResult;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanStarted;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Turns NsdManager callbacks into messages for the locator actor. Resolved services collect in a
 * thread-safe queue between start and stop.
 */
public class DiscoveryListener implements NsdManager.DiscoveryListener {

	Actor locator;
	NsdManager manager;
	LinkedBlockingQueue<NsdServiceInfo> services = new LinkedBlockingQueue<NsdServiceInfo>();
	
	public DiscoveryListener(Actor actor, NsdManager manager){
		this.locator = actor;
		this.manager = manager;
		
	}
	
	/**
	 * Leaves locator and manager null, so the callbacks need the two-argument constructor.
	 */
	public DiscoveryListener() {
		//Let's not initialize this
	}
	
	public Actor getLocator() {
		return locator;
	}
	
	public NsdManager getManager() {
		return manager;
	}
	
	@Override
	public void onStartDiscoveryFailed(String serviceType, int errorCode) {
		locator.send(new MdnsScanFailed());
	}

	@Override
	public void onStopDiscoveryFailed(String serviceType, int errorCode) {
		locator.send(new MdnsScanFailed());
	}

	@Override
	public void onDiscoveryStarted(String serviceType) {
		// Cleared at start so each scan reports only its own services.
		services.clear();
		locator.send(new MdnsScanStarted(serviceType));
	}

	@Override
	public void onDiscoveryStopped(String serviceType) {
		// Sends a copy, so later callbacks cannot change the list already sent.
		locator.send(new MdnsScanResult(new ArrayList<NsdServiceInfo>(services)));
	}

	@Override
	public void onServiceFound(NsdServiceInfo serviceInfo) {
		// Only services that resolve are kept; resolve failures are dropped.
		manager.resolveService(serviceInfo, new NsdManager.ResolveListener() {

			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				// discard
			}

			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) {
				services.add(serviceInfo);
			}
		});
	}

	@Override
	public void onServiceLost(NsdServiceInfo serviceInfo) {
		services.remove(serviceInfo);
	}
	
}
