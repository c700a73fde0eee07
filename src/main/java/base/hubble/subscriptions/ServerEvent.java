/*
 * Wraps one immutable integer event code; the two constants give the HTTP status codes 401 and 403
 * for it.
 */
package base.hubble.subscriptions;

public class ServerEvent {
    public static final int UNAUTHORIZED_REQUEST = 401;
    public static final int FORBIDDEN = 403;

    private final int eventCode;

    public ServerEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
