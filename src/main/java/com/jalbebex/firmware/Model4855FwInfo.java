/*
 * Supplies the model "4855" URL format strings that GenericModelFwInfo fills in, and uses the
 * inherited devMode flag to decide which version-check file is read. The check patterns take two
 * %s values. The .fw.pkg binary and .sha512 signature patterns take four and point into the same
 * _patch directory.
 */
package com.jalbebex.firmware;

public class Model4855FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "4855";


    private static final String CHECK_FW_OTA1_OFFICIAL_URL_PATTERN = "%s/ota1/%s_patch/version.txt";
    private static final String CHECK_FW_OTA1_DEV_URL_PATTERN = "%s/ota1/%s_patch/version_dev.txt";

    private static final String FW_4855_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_4855_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";

    public Model4855FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model4855FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_4855_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_4855_SIGNATURE_URL_PATTERN;
    }

    @Override
    String getCheckOTAUrlPattern() {
        String url;
        // With devMode set, String.format(pattern, "h", "p") gives h/ota1/p_patch/version_dev.txt;
        // otherwise it gives the official version.txt.
        if (devMode) {
            url = CHECK_FW_OTA1_DEV_URL_PATTERN;
        } else {
            url = CHECK_FW_OTA1_OFFICIAL_URL_PATTERN;
        }
        return url;
    }
}
