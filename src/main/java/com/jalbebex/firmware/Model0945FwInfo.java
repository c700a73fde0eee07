/*
 * Picks model 0945's firmware URLs from the inherited current firmware version. When
 * Util.isThisVersionGreaterThan reports it above USE_OTA2_FIRMWARE_VERSION, the binary, signature
 * and version-check patterns all move from the ota1 folder to the ota2 folder. Because the same
 * test guards all three, they always switch together.
 */
package com.jalbebex.firmware;

import com.jalbebex.registration.Util;

/**
 * Model specific FW information
 */
public class Model0945FwInfo extends GenericModelFwInfo {
    public static final String MODEL_ID = "0945";
    /**
     * This is the one threshold read by all three getters, so changing it moves the binary,
     * signature and version-check URLs at once.
     */
    public static final String USE_OTA2_FIRMWARE_VERSION = "03.19.99";
    private static final String FW_0945_BINARY_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.fw.pkg";
    private static final String FW_0945_OTA2_BINARY_URL_PATTERN = "%s/ota2/%s_patch/%s-%s.fw.pkg";
    private static final String FW_0945_SIGNATURE_URL_PATTERN = "%s/ota1/%s_patch/%s-%s.sha512";
    private static final String FW_0945_OTA2_SIGNATURE_URL_PATTERN = "%s/ota2/%s_patch/%s-%s.sha512";
    private static final String CHECK_FW_OTA2_OFFICIAL_URL_PATTERN = "%s/ota2/%s_patch/version.txt";
    private static final String CHECK_FW_OTA2_DEV_URL_PATTERN = "%s/ota2/%s_patch/version_dev.txt";

    public Model0945FwInfo(String currentFirmwareVersion, boolean devMode) {
        super(MODEL_ID, currentFirmwareVersion, devMode);
    }

    public Model0945FwInfo(boolean devMode) {
        super(MODEL_ID, devMode);
    }

    @Override
    String getFwBinaryUrlPattern() {
        // The ota2 and ota1 patterns build identical file names and differ only in the folder, so
        // the same four arguments work for both.
        return  (Util.isThisVersionGreaterThan(fwVersion, USE_OTA2_FIRMWARE_VERSION)) ?
                FW_0945_OTA2_BINARY_URL_PATTERN : FW_0945_BINARY_URL_PATTERN;
    }

    @Override
    String getFwSignatureUrlPattern() {
        // The signature test repeats the binary test exactly, so a .sha512 digest is always
        // fetched from the same folder as its package.
        return  (Util.isThisVersionGreaterThan(fwVersion, USE_OTA2_FIRMWARE_VERSION)) ?
                FW_0945_OTA2_SIGNATURE_URL_PATTERN : FW_0945_SIGNATURE_URL_PATTERN;
    }

    @Override
    String getCheckOTAUrlPattern() {
        // Only the ota2 branch reads devMode, picking version_dev.txt or version.txt itself. At or
        // below the threshold, the inherited version-check pattern is returned instead of a local
        // ota1 one.
        return (Util.isThisVersionGreaterThan(fwVersion, USE_OTA2_FIRMWARE_VERSION)) ?
                (devMode ? CHECK_FW_OTA2_DEV_URL_PATTERN : CHECK_FW_OTA2_OFFICIAL_URL_PATTERN) :
                super.getCheckOTAUrlPattern();
    }
}
