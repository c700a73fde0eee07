/*
 * Serves model 0172's ota1 patch downloads as a .fw.pkg2 binary plus a .sig signature, and
 * overrides only these two URL patterns.
 */
package com.jalbebex.firmware;

public class Model0172FwInfo extends GenericModelFwInfo {
    private static final String FW_0172_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg2";
    private static final String FW_0172_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sig";
    public static final String MODEL_ID = "0172";

    public Model0172FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    /**
     * This constructor passes GenericModelFwInfo only the id and devMode, with no current firmware
     * version.
     */
    public Model0172FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_0172_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_0172_SIGNATURE_URL_PATTERN;
    }
}
