/*
 * Receives NSD discovery callbacks, resolves each found service one at a time, and reports
 * progress to an actor as mDNS scan messages. Found services wait in pending; resolveNext starts a
 * resolve only when none is in flight, and resolveDone clears the flag and starts the next, so
 * resolves run strictly one after another. Resolved services collect in services, which discovery
 * start clears and discovery stop copies into an MdnsScanResult.
 */
package com.jalbebex.devcomm;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanFailed;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanResult;
import com.jalbebex.devcomm.models.mdns.messages.MdnsScanStarted;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class DiscoveryListener implements NsdManager.DiscoveryListener {

	Actor locator;
	NsdManager manager;
	/**
	 * Resolved services; a blocking queue, so callbacks on different threads can add, remove and
	 * iterate concurrently.
	 */
	LinkedBlockingQueue<NsdServiceInfo> services = new LinkedBlockingQueue<NsdServiceInfo>();
	private final LinkedBlockingQueue<NsdServiceInfo> pending = new LinkedBlockingQueue<NsdServiceInfo>();
	/**
	 * Read and written only inside the synchronized resolveNext and resolveDone; true while a
	 * resolve is in flight.
	 */
	private boolean resolving = false;
	
	public DiscoveryListener(Actor actor, NsdManager manager){
		this.locator = actor;
		this.manager = manager;
		
	}
	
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
		services.clear();
		locator.send(new MdnsScanStarted(serviceType));
	}

	@Override
	public void onDiscoveryStopped(String serviceType) {
		locator.send(new MdnsScanResult(new ArrayList<NsdServiceInfo>(services)));
	}

	@Override
	public void onServiceFound(NsdServiceInfo serviceInfo) {
		pending.add(serviceInfo);
		resolveNext();
	}

	private synchronized void resolveNext() {
		// Only one resolve runs at a time; a service found meanwhile just waits in pending.
		if (resolving || pending.isEmpty()) return;
		resolving = true;
		manager.resolveService(pending.poll(), new NsdManager.ResolveListener() {

			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				// discard
				resolveDone();
			}

			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) {
				services.add(serviceInfo);
				resolveDone();
			}
		});
	}

	private synchronized void resolveDone() {
		resolving = false;
		resolveNext();
	}

	/**
	 * Drops every resolved entry with the same service name; services still waiting in pending are
	 * not touched.
	 */
	@Override
	public void onServiceLost(NsdServiceInfo serviceInfo) {
		for (Iterator<NsdServiceInfo> it = services.iterator(); it.hasNext();) {
			NsdServiceInfo s = it.next();
			if (s.getServiceName() != null && s.getServiceName().equals(serviceInfo.getServiceName())) {
				it.remove();
			}
		}
	}
	
}
