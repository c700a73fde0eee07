/*
 * Holds a three-part firmware version and orders versions by their two-digit, zero-padded text, so
 * 1.2.10 becomes "010210"; compareTo and toString share that format, and fromString reads the
 * dotted form.
 */
package com.jalbebex.devcomm.models;

public class FirmwareVersion implements Comparable<FirmwareVersion> {
    int major;
    int minor;
    int build;

    public FirmwareVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    @Override
    public int compareTo(FirmwareVersion firstVersion) {
        // The comparison is lexicographic on the padded strings, so 1.2.10 ("010210") sorts after
        // 1.2.9 ("010209").
        String firstVer = String.format("%02d%02d%02d", this.major, this.minor, this.build);
        String secondVer =  String.format("%02d%02d%02d", firstVersion.major, firstVersion.minor, firstVersion.build);
        return firstVer.compareTo(secondVer);
    }

    /**
     * Parses "major.minor.build" into a new object and neither uses nor changes this one. Parts
     * after the third are ignored, fewer than three parts throw ArrayIndexOutOfBoundsException,
     * and non-numeric parts throw NumberFormatException.
     */
    public FirmwareVersion fromString(String version) {
        String[] versionString = version.split("\\.");
        int majorVersion = Integer.parseInt(versionString[0]);
        int minorVersion = Integer.parseInt(versionString[1]);
        int buildVersion = Integer.parseInt(versionString[2]);
        return new FirmwareVersion(majorVersion, minorVersion, buildVersion);
    }

    @Override
    public String toString() {
        return String.format("%02d%02d%02d", this.major, this.minor, this.build);
    }
}
