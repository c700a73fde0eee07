/*
 * Runs an IP-server scan and a Bonjour scan side by side, or a separate IP-server quick scan, and
 * gives the caller's IScanner one combined list of camera profiles. Each child CameraScan reports
 * to an internal callback that stores its list and, once the other child is absent or finished,
 * merges both lists and forwards them. getScanResults instead pulls results synchronously on
 * helper threads and merges them the same way. Start calls, callbacks, getScanResults and stopScan
 * all write the shared scan_status.
 */
package com.veltavo;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocalScanForCameras {
    private Context mContext;
    private Handler mHandler;
    private IScanner scanner;
    /**
     * The three child scans; stopScan sets each to null, and the callbacks and setters treat a
     * null child as absent.
     */
    private CameraScan bj_scan_task = null;
    private IScanner bj_scanner;
    private CameraScan ipsv_scan_task = null;
    private IScanner ipsv_scanner;
    private CameraScan quick_scan_task = null;
    private IScanner quick_scanner = null;
    /**
     * Lists pulled by the getScanResults helper threads, reset to null before each pull, so a
     * failed or skipped pull merges as empty.
     */
    private ScanProfile[] bj_scan_results;
    private ScanProfile[] ipsv_scan_results;
    private Thread bj_thrd = null;
    private Thread ipsv_thrd = null;
    /**
     * Holds one of the three codes below and is read by isFinished and waitForScanFinished.
     */
    private int scan_status;
    private ScanProfile[] ipsv_scan_results_callback;
    private ScanProfile[] bj_scan_results_callback;
    private ScanProfile[] merged_results;
    private boolean shouldScan = true;

    public static final int SUCCESS = 1;
    public static final int SCAN_CAMERA_NOT_START = SUCCESS + 1;
    public static final int SCAN_CAMERA_PROGRESS = SUCCESS + 2;
    public static final int SCAN_CAMERA_FINISHED = SUCCESS + 3;

    /**
     * Builds both children with callbacks that wait for each other: whichever reports while its
     * partner is absent or finished merges both stored lists, marks the scan finished and forwards
     * the merged array with the status and index it received.
     */
    private void create_scan_task() {
        ipsv_scanner = new IScanner() {
            @Override
            public void updateScanResult(ScanProfile[] profiles, int status, int index) {
                ipsv_scan_results_callback = profiles;
                if (ipsv_scan_results_callback != null) {
                    for (ScanProfile sp : ipsv_scan_results_callback) {
                    }
                }
                // A null Bonjour task, as after stopScan, counts as finished, so this callback
                // forwards straight away.
                if ((bj_scan_task != null) && (!bj_scan_task.isFinished())) {
                    return;
                } else {
                    // The Bonjour list is still null if that child has never reported; the merge
                    // then returns the IP-server list alone, or null when both lists are null or
                    // empty.
                    merged_results = merge_scan_results(ipsv_scan_results_callback, bj_scan_results_callback);
                    scan_status = SCAN_CAMERA_FINISHED;
                    scanner.updateScanResult(merged_results, status, index);
                }
            }
        };
        bj_scanner = new IScanner() {
            @Override
            public void updateScanResult(ScanProfile[] profiles,
                                         int status, int index) {
                bj_scan_results_callback = profiles;

                if (bj_scan_results_callback != null) {
                    for (ScanProfile sp : bj_scan_results_callback) {
                    }
                }
                if ((ipsv_scan_task != null)
                        && (!ipsv_scan_task.isFinished())) {
                    return;
                } else {
                    merged_results = merge_scan_results(ipsv_scan_results_callback, bj_scan_results_callback);
                    scan_status = SCAN_CAMERA_FINISHED;
                    scanner.updateScanResult(merged_results, status, index);
                }
            }
        };
        ipsv_scan_task = new CameraScan(mContext, mHandler, ipsv_scanner, CameraScan.IPSERVER);
        bj_scan_task = new CameraScan(mContext, mHandler, bj_scanner, CameraScan.BONJOUR);
    }

    /**
     * Each call makes a new callback and a new IP-server task, so the identity check inside
     * compares against the newest callback and silences older ones.
     */
    private void create_quick_scan_task() {
        quick_scanner = new IScanner() {
            @Override
            public void updateScanResult(ScanProfile[] profiles, int status, int index) {
                // A quick scan replaced by a later startQuickScan reports nothing.
                if (quick_scanner != this) return;
                if (profiles != null)
                    for (ScanProfile sp : profiles) {
                    }
                scan_status = LocalScanForCameras.SCAN_CAMERA_FINISHED;
                scanner.updateScanResult(profiles, status, index);
            }
        };
        quick_scan_task = new CameraScan(mContext, mHandler, quick_scanner, CameraScan.IPSERVER);
    }

    public LocalScanForCameras(Context context, Handler handler, IScanner scannerCallback) {
        scanner = scannerCallback;
        mContext = context;
        mHandler = handler;
        scan_status = SCAN_CAMERA_NOT_START;
        create_scan_task();
    }

    public LocalScanForCameras(Context context, IScanner scannerCallback) {
        scanner = scannerCallback;
        mContext = context;
        mHandler = null;
        scan_status = SCAN_CAMERA_NOT_START;
        create_scan_task();
    }

    /**
     * Any previous quick task is cancelled before it is replaced, so only the newest quick scan
     * reaches the caller's callback.
     */
    public void startQuickScan(ScanProfile[] profiles) {
        if (quick_scan_task != null) {
            quick_scan_task.stopScan();
        }
        create_quick_scan_task();

        if ((profiles != null) && (profiles.length > 0)) {
            shouldScan = true;
            scan_status = SCAN_CAMERA_PROGRESS;
            if (quick_scan_task != null) {
                quick_scan_task.startQuickScan(profiles);
            }
        } else {
            // With no profiles, no scan starts and the scan counts as finished. shouldScan stays
            // false until a scan starts with profiles, so getScanResults returns null at once until
            // then.
            shouldScan = false;
            scan_status = SCAN_CAMERA_FINISHED;
        }
    }
    /**
     * Starts both full-scan children with the same profiles, skipping any child that stopScan set
     * to null; null or empty profiles start nothing and mark the scan finished.
     */
    public void startScan(ScanProfile[] profiles) {
        if ((profiles != null) && (profiles.length > 0)) {
            shouldScan = true;
            scan_status = SCAN_CAMERA_PROGRESS;
            if (ipsv_scan_task != null) {
                ipsv_scan_task.startScan(profiles);
            }
            if (bj_scan_task != null) {
                bj_scan_task.startScan(profiles);
            }
        } else {
            shouldScan = false;
            scan_status = SCAN_CAMERA_FINISHED;
        }
    }

    /**
     * Blocks the caller until results are in, pulling them directly instead of waiting for the
     * callbacks.
     */
    public ScanProfile[] getScanResults() {
        ScanProfile[] allCameras = null;

        if (shouldScan == false) {
            return allCameras;
        }

        // The path depends only on whether a quick task exists, which holds from startQuickScan
        // until stopScan.
        if (quick_scan_task == null) {
            ipsv_scan_results = null;
            ipsv_thrd = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The field is read once into a local, so a stopScan that nulls it cannot
                    // cause a null call; a null task leaves the list null.
                    CameraScan task = ipsv_scan_task;
                    if (task != null) {
                        ipsv_scan_results = task.getScanResults();
                    }
                }
            });

            bj_scan_results = null;
            bj_thrd = new Thread(new Runnable() {
                @Override
                public void run() {
                    CameraScan task = bj_scan_task;
                    if (task != null) {
                        bj_scan_results = task.getScanResults();
                    }
                }
            });

            ipsv_thrd.start();
            bj_thrd.start();

            // Polls both helper threads once a second, so the return can lag completion by up to
            // about a second; an interrupt is printed and the wait continues.
            while (!(ipsv_thrd.getState() == Thread.State.TERMINATED &&
                    bj_thrd.getState() == Thread.State.TERMINATED)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            allCameras = merge_scan_results(ipsv_scan_results, bj_scan_results);
        } else {
            try {
                // Any exception from the quick task is printed, and the result stays null.
                allCameras = quick_scan_task.getScanResults();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scan_status = SCAN_CAMERA_FINISHED;
        return allCameras;
    }

    /**
     * Works like the blocking version, but each pull gets the timeout; a timeout, interrupt or
     * execution failure is printed and leaves that list null, so the merge uses the other list
     * alone.
     */
    public ScanProfile[] getScanResults(final long timeout) {
        ScanProfile[] allCameras = null;

        if (shouldScan == false) {
            return allCameras;
        }

        if (quick_scan_task == null) {
            ipsv_scan_results = null;
            ipsv_thrd = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ipsv_scan_results = ipsv_scan_task.getScanResults(timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        bj_thrd.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            bj_scan_results = null;
            bj_thrd = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bj_scan_results = bj_scan_task.getScanResults(timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ipsv_thrd.start();
            bj_thrd.start();

            while (!(ipsv_thrd.getState() == Thread.State.TERMINATED &&
                    bj_thrd.getState() == Thread.State.TERMINATED)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            allCameras = merge_scan_results(ipsv_scan_results, bj_scan_results);
        } else {
            try {
                allCameras = quick_scan_task.getScanResults(timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scan_status = SCAN_CAMERA_FINISHED;
        return allCameras;
    }

    /**
     * Cancels and drops all three children, then marks the scan finished; afterwards the setters
     * do nothing and a later startScan starts no child.
     */
    public void stopScan() {
        if (ipsv_scan_task != null) {
            ipsv_scan_task.stopScan();
            ipsv_scan_task = null;
        }
        if (bj_scan_task != null) {
            bj_scan_task.stopScan();
            bj_scan_task = null;
        }
        if (quick_scan_task != null) {
            quick_scan_task.stopScan();
            quick_scan_task = null;
        }
        scan_status = SCAN_CAMERA_FINISHED;
    }

    /**
     * Forwards only to the two full-scan children; the quick scan is not affected.
     */
    public void setSilence(boolean silence) {
        if (ipsv_scan_task != null) {
            ipsv_scan_task.setSilence(silence);
        }
        if (bj_scan_task != null) {
            bj_scan_task.setSilence(silence);
        }
    }

    public void setShouldGetSnapshot(boolean shouldGetSnapshot) {
        if (ipsv_scan_task != null) {
            ipsv_scan_task.setShouldGetSnapshot(shouldGetSnapshot);
        }
        if (bj_scan_task != null) {
            bj_scan_task.setShouldGetSnapshot(shouldGetSnapshot);
        }
    }

    public int getScanStatus() {
        return scan_status;
    }

    public boolean isFinished() {
        return scan_status == SCAN_CAMERA_FINISHED;
    }

    /**
     * Polls every 500 ms until a start call, callback, getScanResults or stopScan sets the
     * finished status; interrupts are ignored and the wait continues.
     */
    public void waitForScanFinished() {
        while (!isFinished()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Puts IP-server entries first, in their order, then each Bonjour entry whose MAC matches no
     * IP-server entry, ignoring case. For example, MACs [A1, B2] and [b2, C3] give [A1, B2, C3].
     */
    public ScanProfile[] merge_scan_results(ScanProfile[] ips_svr, ScanProfile[] bn_jour) {
        List<ScanProfile> lsp = new ArrayList<ScanProfile>();
        ScanProfile[] mergedResult = null;

        if (ips_svr != null) {
            for (ScanProfile s1 : ips_svr) lsp.add(s1);

            if (bn_jour != null) {
                for (ScanProfile s2 : bn_jour) {
                    boolean isUnique = true;
                    for (ScanProfile s1 : ips_svr) {
                        // Duplicates within a single list are kept, since only Bonjour entries are
                        // checked, and only against the IP-server list.
                        if (s1.get_MAC().equalsIgnoreCase(s2.get_MAC())) {
                            isUnique = false;
                            break;
                        }
                    }
                    if (isUnique)
                        lsp.add(s2);
                }
            }
        } else {
            if (bn_jour != null) {
                for (ScanProfile s2 : bn_jour) lsp.add(s2);
            }
        }

        // An empty result is returned as null rather than as a zero-length array, so two null or
        // empty inputs give null.
        if (lsp.size() > 0) {
            mergedResult = new ScanProfile[lsp.size()];
            int i = 0;
            for (ScanProfile sp : lsp) {
                mergedResult[i] = sp;
                i++;
            }
        }

        return mergedResult;
    }
}
