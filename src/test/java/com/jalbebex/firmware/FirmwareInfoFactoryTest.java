/*
 * Checks the URLs a FirmwareInfo builds from an OTA base, a model and a version, and that the
 * factory returns null for models it does not know. Model "0945" at "03.20.10" gives ota2 paths;
 * at "03.10.00" it gives ota1 paths. Model "0072" uses ".fw.pkg2" and ".sig" files.
 */
package com.jalbebex.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Where the firmware of each camera model, and the name of its newest version, are found. */
public class FirmwareInfoFactoryTest {

    private static final String OTA = "http://127.0.0.1:8000";
    private final FirmwareInfoFactory factory = new FirmwareInfoFactory();

    @Test
    public void upgradeUrlsFollowModelAndFirmware() {
        // The binary and signature file names join the model, a dash and the requested version,
        // e.g. "0945-03.21.00.fw.pkg".
        FirmwareInfo newer = factory.getFirmwareInfo("0945", "03.20.10", false);
        assertEquals(OTA + "/ota2/0945_patch/version.txt", newer.getCheckOTAUrl(OTA));
        assertEquals(OTA + "/ota2/0945_patch/0945-03.21.00.fw.pkg", newer.getFwBinaryUrl(OTA, "03.21.00"));
        assertEquals(OTA + "/ota2/0945_patch/0945-03.21.00.sha512", newer.getFwSignatureUrl(OTA, "03.21.00"));

        // With the third argument true, the check URL names "version_dev.txt" instead of
        // "version.txt".
        FirmwareInfo older = factory.getFirmwareInfo("0945", "03.10.00", true);
        assertEquals(OTA + "/ota1/0945_patch/version_dev.txt", older.getCheckOTAUrl(OTA));
        assertEquals(OTA + "/ota1/0945_patch/0945-03.19.00.fw.pkg", older.getFwBinaryUrl(OTA, "03.19.00"));

        FirmwareInfo signed = factory.getFirmwareInfo("0072", "01.00.00", false);
        assertEquals(OTA + "/ota1/0072_patch/0072-01.02.00.fw.pkg2", signed.getFwBinaryUrl(OTA, "01.02.00"));
        assertEquals(OTA + "/ota1/0072_patch/0072-01.02.00.sig", signed.getFwSignatureUrl(OTA, "01.02.00"));
        // The version passed to the factory is returned unchanged.
        assertEquals("01.00.00", signed.getCurrentFirmwareVersion());
    }

    @Test
    public void unknownModelHasNoFirmwareInfo() {
        // A two-character code and an unlisted four-digit code both give null, not a default.
        assertNull(factory.getFirmwareInfo("68", "01.00.00", false));
        assertNull(factory.getFirmwareInfo("9999", "01.00.00", false));
    }
}
