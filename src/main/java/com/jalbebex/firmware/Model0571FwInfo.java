/*
 * Gives model 0571 an ota1 patch .fw.pkg binary with a .sha512 digest beside it, and inherits the
 * version-check pattern from GenericModelFwInfo.
 */
package com.jalbebex.firmware;

public class Model0571FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "0571";
    /**
     * The four %s slots fill, in order, the text before /ota1/, the text before _patch, and the
     * two hyphen-joined parts of the file name.
     */
    private static final String FW_0571_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_0571_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";

    public Model0571FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model0571FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_0571_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_0571_SIGNATURE_URL_PATTERN;
    }
}
