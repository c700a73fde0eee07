/*
 * Wraps FlavourCrashlytics in a lazily built singleton. Each override here forwards its arguments
 * to the superclass unchanged, so the behaviour comes from FlavourCrashlytics.
 */
package com.jalbebex.analytics;

public class HubbleCrashlytics extends FlavourCrashlytics {

    private static HubbleCrashlytics mInstance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private HubbleCrashlytics() {

    }

    /**
     * The method is synchronized, so two threads calling it at the same moment cannot each create
     * an instance.
     */
    public static synchronized HubbleCrashlytics getInstance() {
        if (mInstance == null) {
            mInstance = new HubbleCrashlytics();
        }
        return mInstance;

    }

    @Override
    public void setCustomKey(String key, String value) {
        super.setCustomKey(key, value);
    }

    @Override
    public void setCustomKey(String key, int value) {
        super.setCustomKey(key, value);
    }

    @Override
    public void setCustomKey(String key, long value) {
        super.setCustomKey(key, value);
    }

    @Override
    public void setCustomKey(String key, float value) {
        super.setCustomKey(key, value);
    }

    @Override
    public void setCustomKey(String key, double value) {
        super.setCustomKey(key, value);
    }

    @Override
    public void addMessage(String message) {
        super.addMessage(message);
    }

    @Override
    public void setUserId(String value) {
        super.setUserId(value);
    }

    @Override
    public void recordException(Exception e) {
        super.recordException(e);
    }

}
