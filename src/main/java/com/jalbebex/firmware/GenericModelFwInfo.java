/*
 * Turns a model id and an OTA server address into three URLs by filling String.format patterns:
 * the newest-version file, a firmware package and its signature. The check pattern is chosen here
 * from devMode, and each subclass supplies the package and signature patterns. The model id fills
 * one slot of the check URL and two slots of the others.
 */
package com.jalbebex.firmware;

/**
 * Firmware information common to all models: each model names its URL patterns, which take the
 * OTA server and the model id (and for a package, the model id again and the version).
 */
public abstract class GenericModelFwInfo implements FirmwareInfo {

    /**
     * Two slots, server then model id: server S and model 0072 give S/ota1/0072_patch/version.txt,
     * or version_dev.txt in dev mode.
     */
    private static final String CHECK_FW_OFFICIAL_URL_PATTERN = "%s/ota1/%s_patch/version.txt";
    private static final String CHECK_FW_DEV_URL_PATTERN = "%s/ota1/%s_patch/version_dev.txt";

    final String modelId;
    /**
     * Null when the two-argument constructor is used, so getCurrentFirmwareVersion then returns
     * null.
     */
    final String fwVersion;
    final boolean devMode;

    GenericModelFwInfo(String modelId, String currentFirmwareVersion, boolean devMode) {
        this.modelId = modelId;
        this.fwVersion = currentFirmwareVersion;
        this.devMode = devMode;
    }

    GenericModelFwInfo(String modelId, boolean devMode) {
        this(modelId, null, devMode);
    }

    abstract String getFwBinaryUrlPattern();

    abstract String getFwSignatureUrlPattern();

    String getCheckOTAUrlPattern() {
        return devMode ? CHECK_FW_DEV_URL_PATTERN : CHECK_FW_OFFICIAL_URL_PATTERN;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public String getCurrentFirmwareVersion() {
        return fwVersion;
    }

    @Override
    public String getCheckOTAUrl(String otaServerUrl) {
        return String.format(getCheckOTAUrlPattern(), otaServerUrl, modelId);
    }

    @Override
    public String getFwBinaryUrl(String otaServerUrl, String version) {
        // With Model0072FwInfo, server S and version 1.2 this yields
        // S/ota1/0072_patch/0072-1.2.fw.pkg2.
        return String.format(getFwBinaryUrlPattern(), otaServerUrl, modelId, modelId, version);
    }

    @Override
    public String getFwSignatureUrl(String otaServerUrl, String version) {
        return String.format(getFwSignatureUrlPattern(), otaServerUrl, modelId, modelId, version);
    }
}
