package com.jalbebex.events;

/**
 * An app-wide EventBus message: a code (e.g. 1009 files converted, 1010 plans reloaded, 1020 a CRM
 * action), an optional message and an optional extra value.
 */
public class MessageEvent {
    private final int mEventCode;
    private final String mEventMessage;
    private final Object mExtra;

    public MessageEvent(int eventCode) {
        this(eventCode, null, null);
    }

    public MessageEvent(int eventCode, Object extra) {
        this(eventCode, null, extra);
    }

    public MessageEvent(int eventCode, String eventMessage, Object extra) {
        mEventCode = eventCode;
        mEventMessage = eventMessage;
        mExtra = extra;
    }

    public int getEventCode() {
        return mEventCode;
    }

    public String getEventMessage() {
        return mEventMessage;
    }

    public Object getExtra() {
        return mExtra;
    }
}
