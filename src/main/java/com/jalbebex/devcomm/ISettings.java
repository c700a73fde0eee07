package com.jalbebex.devcomm;

import org.json.JSONObject;

/** Where the application keeps each camera's P2P identifier (key and id) between sessions. */
public interface ISettings {

    /** The identifier kept for the camera, as {"p2pKey": ..., "p2pId": ...}, or null. */
    JSONObject getCachedP2PIdentifier(String regId);

    void cacheP2PIdentifier(String regId, String p2pKey, String p2pId);
}
