/*
 * Gives GenericModelFwInfo model 0072's id and, through two overrides, its URL patterns for the
 * firmware package and its signature; the two patterns differ only in the .fw.pkg2 or .sig ending.
 */
package com.jalbebex.firmware;

/**
 * Model specific FW information
 */
public class Model0072FwInfo extends GenericModelFwInfo {
    /**
     * Each pattern has four %s slots, so whatever formats it must supply four values in order.
     */
    private static final String FW_0072_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg2";
    private static final String FW_0072_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sig";
    public static final String MODEL_ID = "0072";

    public Model0072FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model0072FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_0072_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_0072_SIGNATURE_URL_PATTERN;
    }
}
