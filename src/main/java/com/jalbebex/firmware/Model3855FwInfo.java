/*
 * Supplies the model "3855" URL format strings that GenericModelFwInfo fills in, and uses the
 * inherited devMode flag to pick the dev or official version-check file. Version checks use two %s
 * values. The firmware package and its .sha512 signature use four and sit in the same _patch
 * directory.
 */
package com.jalbebex.firmware;

public class Model3855FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "3855";

    private static final String CHECK_FW_OTA1_OFFICIAL_URL_PATTERN = "%s/ota1/%s_patch/version.txt";
    private static final String CHECK_FW_OTA1_DEV_URL_PATTERN = "%s/ota1/%s_patch/version_dev.txt";

    private static final String FW_3855_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_3855_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";

    public Model3855FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model3855FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_3855_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_3855_SIGNATURE_URL_PATTERN;
    }

    @Override
    String getCheckOTAUrlPattern() {
        String url;
        // With devMode set, String.format(pattern, "h", "p") gives h/ota1/p_patch/version_dev.txt;
        // otherwise it gives version.txt in the same place.
        if (devMode) {
            url = CHECK_FW_OTA1_DEV_URL_PATTERN;
        } else {
            url = CHECK_FW_OTA1_OFFICIAL_URL_PATTERN;
        }
        return url;
    }
}
