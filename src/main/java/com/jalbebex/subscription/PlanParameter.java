/*
 * Holds one plan parameter as a mutable name and value pair. SubscriptionDetailInfo builds a list
 * of these from the response, keeps it as JSON and reads it back through Gson under these field
 * names.
 */
package com.jalbebex.subscription;

public class PlanParameter {
    private String mParameter;
    private String mValue;

    public PlanParameter() {}

    public PlanParameter(String parameter, String value) {
        mParameter = parameter;
        mValue = value;
    }

    public String getParameter() {
        return mParameter;
    }

    public void setParameter(String parameter) {
        mParameter = parameter;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
