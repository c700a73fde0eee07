package com.jalbebex.devcomm.models.scanner.messages;

/** Message to the Wi-Fi scanner actor (no content). */
public class WifiScanRequest {
}
