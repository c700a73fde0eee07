/*
 * An immutable value. The constructor sets all four final fields and only getters follow, so an
 * instance cannot change after it is created.
 */
package com.jalbebex.framework.service.multimedia;

/** What a media (stream) session with a camera is created with. */
public class MediaSessionConfig {
    private final String authToken;
    private final String registrationID;
    private final String clientType;
    private final boolean secure;

    /**
     * No argument is checked, so null tokens or ids are stored as given.
     */
    public MediaSessionConfig(String authToken, String registrationID, String clientType, boolean secure) {
        this.authToken = authToken;
        this.registrationID = registrationID;
        this.clientType = clientType;
        this.secure = secure;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public String getClientType() {
        return clientType;
    }

    public boolean isSecure() {
        return secure;
    }
}
