/*
 * Maps model 0598 to an ota1 patch .fw.pkg binary and a .sha512 digest file, and keeps the
 * inherited version-check pattern.
 */
package com.jalbebex.firmware;

public class Model0598FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "0598";
    /**
     * The four %s slots fill, in order, the text before /ota1/, the text before _patch, and the
     * two hyphen-joined parts of the file name.
     */
    private static final String FW_0589_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_0589_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";

    public Model0598FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model0598FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_0589_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_0589_SIGNATURE_URL_PATTERN;
    }
}
