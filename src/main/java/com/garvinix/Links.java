package com.garvinix;

/**
 * A feed list from remote config: {"version": 0.2, "urls": ["Provider,url", ...]}.
 */
public class Links {

    private float version;
    private String[] urls;

    public float getVersion() {
        return version;
    }

    public String[] getUrls() {
        return urls;
    }
}
