/*
 * Supplies the model "3669" URL format strings that GenericModelFwInfo fills in, and uses the
 * inherited devMode flag to choose between the dev and official version-check file. The check
 * patterns take two %s values. The binary and signature patterns take four, share one directory
 * and differ only in the .fw.pkg or .sha512 ending.
 */
package com.jalbebex.firmware;

public class Model3669FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "3669";


    private static final String CHECK_FW_OTA1_OFFICIAL_URL_PATTERN = "%s/ota1/%s_patch/version.txt";
    private static final String CHECK_FW_OTA1_DEV_URL_PATTERN = "%s/ota1/%s_patch/version_dev.txt";

    private static final String FW_3669_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_3669_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";

    public Model3669FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model3669FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        return FW_3669_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        return FW_3669_SIGNATURE_URL_PATTERN;
    }

    @Override
    String getCheckOTAUrlPattern() {
        String url;
        // For example, with devMode set, String.format(pattern, "h", "p") gives
        // h/ota1/p_patch/version_dev.txt; with it unset the file is version.txt.
        if (devMode) {
            url = CHECK_FW_OTA1_DEV_URL_PATTERN;
        } else {
            url = CHECK_FW_OTA1_OFFICIAL_URL_PATTERN;
        }
        return url;
    }
}
