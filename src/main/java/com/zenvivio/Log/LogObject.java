/*
 * Collects connection events and text logs for the app and hands both to background work.
 * Connection events from the static P2P calls become LogPackage records held in a pending list. An
 * upload thread moves them into the LogRecord database every ten minutes, after a 30-second start
 * delay. It then reads back all stored rows and posts them through LogSession, and those rows are
 * deleted when the response arrives. Text lines from L are routed by tag to a file path and
 * queued, and a writer thread appends one queued line per pass. The static entry points do nothing
 * until getInstance(Context) has created the singleton, and Release stops both threads and clears
 * it.
 */
package com.zenvivio.Log;

import android.content.Context;
import android.util.Log;

import com.zenvivio.liborbwebiot.request.RequestExecutor;
import com.zenvivio.m2m.ORBConnectObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogObject {
    /**
     * Singleton that getInstance(Context) sets and Release clears. The writer loop and every
     * static logging call check it, so null both ends the writer thread and turns those calls into
     * no-ops.
     */
    private static LogObject instance = null;
    /**
     * Static so it can be set before the instance exists; CSV lines are dropped while it is null
     * or empty.
     */
    private static String csvName = null;
    /**
     * Formats the 14-digit time that ends each session number.
     */
    private final SimpleDateFormat tsSDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Null when the log folder failed the write check, in which case writeLog returns at once; it
     * is assigned only while null.
     */
    private String logDir = null;
    private String reportDir = null;
    private String packageName = null;
    private LogRecord logRecord = null;
    private Thread uploadThread = null;
    private SysInfo sysInfo = null;
    /**
     * Events waiting to be stored, created lazily and guarded by the object's monitor, which
     * addPackage and the block in flushEvents both hold.
     */
    private List<LogPackage> pendingPackages = null;
    /**
     * The batch currently being uploaded. The upload callback removes these rows from the database
     * and then drops the reference; only one batch is tracked at a time.
     */
    private List<LogPackage> uploadingPackages = null;

    /**
     * Guards tagQueue between queueTag callers and the writer thread.
     */
    private Lock tagLock = new ReentrantLock();
    /**
     * FIFO of lines to append; the writer thread removes the head entry whether its write
     * succeeded or not.
     */
    private List<LogTag> tagQueue = new ArrayList<>();
    private Thread writerThread = null;

    private LogObject() {
    }

    /**
     * Returns null until getInstance(Context) has run, and again after Release.
     */
    public static LogObject getInstance() {
        return instance;
    }

    /**
     * Runs init on every call, not only the first, so directories and the device flags in
     * LogPackage are refreshed each time; the worker threads are started only when missing.
     */
    public static LogObject getInstance(Context context) {
        if (instance == null) {
            instance = new LogObject();
        }
        instance.init(context);
        return instance;
    }


    /**
     * set the report name; CSV lines are then written to this file in the .Report folder
     * of the external cache directory
     *
     * @param name result file name
     */
    public static void setCSVName(String name) {
        csvName = name;
    }

    /**
     * flush pending events, stop the worker threads and release the logObject
     */
    public void Release() {
        // Flushing first moves pending events into the database so they outlive the shutdown. It
        // must run before logRecord is cleared, because flushEvents returns early without it.
        flushEvents();
        logRecord = null;
        // The interrupt ends the upload loop during either of its sleeps. The writer thread only
        // has its sleep cut short, and it exits once it sees instance cleared below.
        if (uploadThread != null) uploadThread.interrupt();
        uploadThread = null;
        if (writerThread != null) writerThread.interrupt();
        writerThread = null;
        instance = null;
    }

    public static void D(String TAG, String format, Object... args) {
        if (ORBConnectObject.LOG_DEBUG) Log.i(TAG, String.format(format, args));
    }

    public static void V(String TAG, String format, Object... args) {
    }

    public static void E(String TAG, String format, Object... args) {
        if (ORBConnectObject.LOG_DEBUG) Log.e(TAG, String.format(format, args));
    }

    public static void P2PConnectInfo(String chan, long connect_time, int error_code, int p2pType, int p2pMode, int speedTime, String tag, String ip) {
        if (instance != null) {
            // Connect events carry no spend time; speedTime is passed in the ping_time slot and
            // ends up in LogPackage.speedTime.
            instance.buildPackage(chan, connect_time, error_code, p2pType, p2pMode, 0, speedTime, tag, ip);
        }
    }

    public static void HttpConnectInfo(String chan, String tag, String jinr_tag, String localip, String clientip) {
        if (instance != null)
            instance.trackHttpConnectInfo(chan, tag, jinr_tag, localip, clientip);

    }

    public static void P2PDisconnectInfo(String chan, int p2pType, int p2pMode, int spendTime, String tag) {
        if (instance != null) {
            // Disconnect events carry only the spent time, with zero connect time, zero error code
            // and an empty ip. Error code 0 is not in the filtered set, so these are always
            // recorded.
            instance.buildPackage(chan, 0, 0, p2pType, p2pMode, spendTime, 0, tag, "");
        }
    }

    public static void L(String format, Object... args) {
        if (instance != null) {
            instance.writeLog("log", format, args);
        }
    }

    /**
     * The tag chooses the target file; see writeLog for the routing.
     */
    public static void L(String sTag, String format, Object... args) {
        if (instance != null) {
            instance.writeLog(sTag, format, args);
        }
    }

    /**
     * Hex-encodes the SHA-256 of the string's default-charset bytes: the 32 digest bytes become 64
     * lowercase characters, two per byte via %02x, so byte 0x0a becomes "0a". Returns an empty
     * string if the digest cannot be computed.
     */
    private String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }

            return hexString.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * One pending append: the target file path and the line, which is written with CRLF added.
     */
    private class LogTag {
        String path;
        String content;

        LogTag(String path, String content) {
            this.path = path;
            this.content = content;
        }
    }

    /**
     * Writer thread body. Each pass writes at most the head entry while holding tagLock, so
     * queueTag callers wait for a single append only. The head is removed even if opening or
     * writing failed, which drops that line. It sleeps 100 ms after a write and 3 s otherwise, so
     * 10 queued lines take about 1 s to drain. An interrupt only ends the current sleep; the loop
     * stops when instance is null.
     */
    private void processTagQueue() {
        while (instance != null) {
            boolean bWrite = false;
            tagLock.lock();
            if (tagQueue != null && tagQueue.size() > 0) {
                LogTag tag = tagQueue.get(0);
                try (FileOutputStream os = new FileOutputStream(tag.path, true)) {
                    os.write(tag.content.getBytes());
                    os.write("\r\n".getBytes());
                    bWrite = true;
                } catch (Exception ex) {
                    bWrite = false;
                }
                tagQueue.remove(0);
            }
            tagLock.unlock();
            try {
                if (bWrite) {
                    Thread.sleep(100);
                } else {
                    Thread.sleep(3000);
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Called from getInstance(Context) each time. Bluetooth, NFC, telephony and carrier values go
     * into static LogPackage fields that every package shares.
     */
    private void init(Context context) {
        prepareDirectories(context);
        if (logRecord == null) {
            logRecord = new LogRecord(context, new RecordCB());
        }

        sysInfo = SysInfo.getInstance(context);
        LogPackage.BLE_Version = sysInfo.getBluetoothVersion();
        LogPackage.EnableBLE = sysInfo.isBluetoothEnabled();
        LogPackage.HasNFC = sysInfo.hasNFC();
        LogPackage.HasTelephone = sysInfo.hasTelephony();
        LogPackage.Carrier = sysInfo.getCurrentNetworkOperator();

        if (uploadThread == null) {
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first flush waits 30 s after start; an interrupt during this wait
                        // ends the thread before any upload.
                        Thread.sleep(30000);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    // Each cycle stores pending events and uploads whatever the database holds,
                    // then waits.
                    while (!Thread.currentThread().isInterrupted()) {
                        flushEvents();
                        try {
                            Thread.sleep(600000); //10 min
                        } catch (InterruptedException ex) {
                            break;
                        }
                    }
                }
            });
            uploadThread.start();
        }

        if (packageName == null) {
            packageName = context.getApplicationContext().getPackageName();
        }
    }

    /**
     * Synchronized on this, the same monitor flushEvents holds while draining pendingPackages, so
     * an add never interleaves with the drain.
     */
    private synchronized void addPackage(LogPackage lp) {
        if (pendingPackages == null) pendingPackages = new ArrayList<>();
        pendingPackages.add(lp);
    }

    /**
     * Removes stale files by modification time. A failure on one file is ignored and the loop goes
     * on with the rest.
     */
    private void deleteOldFiles(File parent) {
        String[] files = parent.list();
        if (files == null || files.length == 0) return;

        long date = System.currentTimeMillis();
        for (String fn : files) {
            try {
                File f = new File(parent.getPath() + "/" + fn);
                // older than one day
                if (f.exists() && date - f.lastModified() > 86400000) {
                    V("LogObject", "old file " + fn);
                    f.delete();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds one event record and holds it in memory; it reaches the database only at the next
     * flushEvents.
     */
    private void buildPackage(String chan, long connect_time, int error_code, int p2pType, int p2pMode, int spend_time, int ping_time, String tag, String ip) {
        // these error codes are not recorded
        if (error_code == 1005 || error_code == 3100 || error_code == 3101 || error_code == 3900)
            return;

        LogPackage lp = new LogPackage();
        lp.app_id = packageName;
        // The channel id is hashed together with the package name, so only the 64-character digest
        // is stored and sent.
        lp.cid = sha256(chan + packageName);
        lp.error_code = error_code;
        lp.p2pType = p2pType;
        lp.p2pMode = p2pMode;
        lp.connect_time = connect_time;
        lp.spend_time = spend_time;
        lp.speedTime = ping_time;
        lp.tag = tag;
        lp.ip = ip;
        // sysInfo is null only before init has run; the Wi-Fi and version fields are then left
        // unset.
        if (sysInfo != null) {
            lp.HasWifi = sysInfo.isWifiConnected();
            lp.appVersion = sysInfo.getAppVersionName();
            lp.appVersionCode = String.valueOf(sysInfo.getAppVersionCode());
        }
        addPackage(lp);
    }

    private void uploadSession(String body, LogSession.LogSessionResponse cb) {
        // Runs the POST on the shared request executor; the callback arrives later through
        // LogSession.onPostExecute.
        new LogSession(cb).executeOnExecutor(RequestExecutor.getExecutor(), body);
    }

    private void queueTag(String path, String content) {
        tagLock.lock();
        tagQueue.add(new LogTag(path, content));
        tagLock.unlock();
    }

    private String currentTimestamp() {
        return tsSDF.format(new Date());
    }

    /**
     * Resolves a file path from sTag and queues one line for the writer thread; nothing is written
     * when logDir or sTag is null. CSV lines go unprefixed to the report file. Crash lines get a
     * new file per second, e.g. crash_<yyyy-MM-dd-HH-mm-ss>.txt. "log" and any other tag are kept
     * only when LOG_DEBUG is on, with one file per tag per day, so tag "net" writes
     * net_<yyyy-MM-dd>.txt.
     */
    private void writeLog(String sTag, String format, Object... args) {
        if (logDir == null) return;

        String path;
        if (ORBConnectObject.LOG_DEBUG) {
            // The logcat copy is made before routing, so it appears for every tag, including lines
            // that are then dropped.
            Log.i("M2MLog", String.format(format, args));
        }

        if (sTag != null) {
            String time;
            if (sTag.equalsIgnoreCase("CSV")) {
                if (csvName == null || csvName.length() == 0 || reportDir == null) return;
                path = reportDir + "/" + csvName + ".csv";
            } else if (sTag.equalsIgnoreCase("crash")) {
                time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
                path = logDir + "/crash_" + time + ".txt";
            } else if (sTag.equalsIgnoreCase("log")) {
                if (!ORBConnectObject.LOG_DEBUG) return;
                time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                path = logDir + "/log_" + time + ".txt";
            } else {
                if (!ORBConnectObject.LOG_DEBUG) return;
                time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                path = logDir + "/" + sTag + "_" + time + ".txt";
            }

            String content;
            if (sTag.equalsIgnoreCase("CSV")) {
                content = String.format(format, args);
            } else {
                // Non-CSV lines are prefixed with the wall-clock time, giving "[HH:mm:ss]
                // message".
                time = new SimpleDateFormat("[HH:mm:ss] ", Locale.getDefault()).format(new Date());
                content = time + String.format(format, args);
            }
            queueTag(path, content);
        }
    }

    /**
     * Builds one JSON body: a DEVICE object plus an ORBWEBCONNECT array with one entry per package
     * that serialised without error. Failures of single puts are ignored so one bad package does
     * not block the rest, and nothing is sent when the array is empty.
     */
    private void uploadEvents(List<LogPackage> list) {
        JSONObject object = new JSONObject();
        try {
            object.put("DEVICE", LogPackage.getDeviceJSON());
        } catch (Exception ex) {
        }

        JSONArray array = new JSONArray();
        for (LogPackage lp : list) {
            try {
                array.put(lp.getM2MJSON());
            } catch (Exception ex) {
            }
        }

        if (array.length() > 0) {
            try {
                object.put("ORBWEBCONNECT", array);
            } catch (Exception ex) {
            }
        }

        if (array.length() > 0) {
            // Kept so the callback can remove exactly these rows. The callback runs for any
            // errCode and deletes them from the database before dropping the reference.
            uploadingPackages = list;
            uploadSession(object.toString(), new LogSession.LogSessionResponse() {
                @Override
                public void onResponse(int errCode, Object ret) {
                    if (uploadingPackages != null) {
                        if (logRecord != null) {
                            logRecord.cleanEvent(uploadingPackages);
                        }
                        uploadingPackages.clear();
                        uploadingPackages = null;
                    }
                }
            });
        }
    }

    /**
     * Works in two steps. First, under the object's monitor, pending packages are inserted into
     * the database and the list is emptied. Then checkEventList reads every stored row and,
     * through RecordCB, starts an upload of them. Called from the upload thread and from Release.
     */
    private void flushEvents() {
        if (logRecord == null) return;

        synchronized (this) {
            try {
                if (pendingPackages != null && pendingPackages.size() > 0) {
                    for (LogPackage lp : pendingPackages) {
                        logRecord.insertEvent(lp);
                    }
                    V("LogObject", "insertEvent " + pendingPackages.size());
                    pendingPackages.clear();
                }
            } catch (Exception ex) {
            }
        }

        // Checked again because Release on another thread can clear logRecord.
        if (logRecord != null) {
            V("LogObject", "checkEventList " + logRecord.checkEventList());
        }
    }

    /**
     * Logs go to <external cache>/.ZenvivioSDK/Log and CSV reports to <external cache>/.Report. When
     * the log folder is not writable, logDir becomes null and writeLog does nothing.
     */
    private void prepareDirectories(Context context) {
        String path = context.getExternalCacheDir() + "/.ZenvivioSDK";
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        path = path + "/Log";
        f = new File(path);
        if (!f.exists()) f.mkdirs();
        // Assigned only while null, so an earlier value is kept across init calls.
        if (logDir == null) logDir = path;
        f = new File(logDir);
        // Old files are pruned only when the folder already existed and is writable.
        if (f.canWrite()) {
            if (!f.exists()) f.mkdirs();
            else deleteOldFiles(f);
        } else logDir = null;

        if (reportDir == null) {
            path = context.getExternalCacheDir() + "/.Report";
            reportDir = path;
            // f still refers to the log folder here, so the report folder is created only when the
            // log folder passed the write check. Otherwise reportDir stays null and CSV lines are
            // dropped.
            if (f.canWrite()) {
                f = new File(reportDir);
                if (!f.exists()) f.mkdirs();
            } else reportDir = null;
        }

        // Started once, even when logDir is null; with nothing queued the writer just sleeps in 3
        // s steps.
        if (writerThread == null) {
            writerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    processTagQueue();
                }
            });
            writerThread.start();
        }
    }

    /**
     * get the session number: parts of the hashed channel id followed by the current time
     *
     * @param chan channel id
     **/
    public String getSessionNumber(String chan) {
        // Takes the first and last 8 of the 64 hex digits of the hashed channel id and appends the
        // 14-digit yyyyMMddHHmmss time, giving a 30-character string.
        String base = sha256(chan + packageName);
        return base.substring(0, 8) + base.substring(base.length() - 8) + currentTimestamp();
    }

    public void trackHttpConnectInfo(String chan, String tag, String jinr_tag, String localip, String clientip) {
    }


    /**
     * Receives the rows read by checkEventList and uploads them only when the read succeeded and
     * returned at least one row.
     */
    private class RecordCB implements LogRecord.LogCallback {
        public void onRead(boolean success, List<LogPackage> list) {
            if (success && list != null && list.size() > 0) {
                uploadEvents(list);
            }
        }
    }
}
