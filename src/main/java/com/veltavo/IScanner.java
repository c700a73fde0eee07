package com.veltavo;

/** Told once when a camera scan ends, with the cameras found (null when none answered). */
public interface IScanner {

    void updateScanResult(ScanProfile[] profiles, int status, int index);
}
