package com.jalbebex.devcomm.models.mdns.messages;

/** Message to the mDNS scanner actor (no content). */
public class MdnsScanRequest {
}
