package com.jalbebex.firmware;

/**
 * Firmware information of one camera model: where its firmware package, the package's signature
 * and the file naming the newest version lie on the OTA server.
 */
public interface FirmwareInfo {

    String getModelId();

    String getCurrentFirmwareVersion();

    /** URL of the file that names the newest firmware version of this model. */
    String getCheckOTAUrl(String otaServerUrl);

    /** URL of the firmware package of the given version. */
    String getFwBinaryUrl(String otaServerUrl, String version);

    /** URL of the signature of the firmware package of the given version. */
    String getFwSignatureUrl(String otaServerUrl, String version);
}
