/*
 * Gives model 0168 a .fw.pkg2 binary and a .sig signature in the ota1 patch folder, in the same
 * layout as model 0068, and inherits the version-check pattern.
 */
package com.jalbebex.firmware;

public class Model0168FwInfo extends GenericModelFwInfo {
    private static final String FW_0072_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg2";
    private static final String FW_0072_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sig";
    public static final String MODEL_ID = "0168";

    /**
     * Only MODEL_ID differs from the sibling classes; the version and devMode go straight to
     * GenericModelFwInfo.
     */
    public Model0168FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model0168FwInfo(boolean devMode) {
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
