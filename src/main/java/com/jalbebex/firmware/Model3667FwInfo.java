/*
 * Supplies model 3667's firmware URLs from the ota1 patch folder: a .fw.pkg binary, a .sha512
 * digest and a version text file. It overrides the version-check pattern as well, so that dev mode
 * reads a separate file.
 */
package com.jalbebex.firmware;

public class Model3667FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "3667";
    private static final String FW_3667_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_3667_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";
    private static final String CHECK_FW_OTA1_OFFICIAL_URL_PATTERN = "%s/ota1/%s_patch/version.txt";
    /**
     * The version-check patterns have only two %s slots, because the file name is fixed.
     */
    private static final String CHECK_FW_OTA1_DEV_URL_PATTERN = "%s/ota1/%s_patch/version_dev.txt";

    public Model3667FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model3667FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_3667_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_3667_SIGNATURE_URL_PATTERN;
    }

    @Override
    String getCheckOTAUrlPattern() {
        // With dev mode on, this returns the version_dev.txt pattern; otherwise it returns
        // version.txt, in the binary's folder either way.
        return devMode ? CHECK_FW_OTA1_DEV_URL_PATTERN : CHECK_FW_OTA1_OFFICIAL_URL_PATTERN;
    }
}
