package com.jalbebex.framework.service.connectivity;

/** A service to advertise to nearby devices (P2PDiscovery.advertiseService takes one). */
public class ServiceInfo {
}
