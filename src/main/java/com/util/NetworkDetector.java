/*
 * Answers three network questions: whether a connection is up, how fast data moves, and how long a
 * host takes to answer. The two connectivity checks query the system connectivity service; one
 * looks at every network and one at the active network only. Throughput is measured by timing a
 * download and an upload while counting the device's total received and sent bytes. Latency tries
 * the system ping command, then an ICMP library, then InetAddress reachability, and takes the
 * first positive result. The latency helpers report failure as 0.0.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.jalbebex.file.FileService;
import com.koushikdutta.ion.future.ResponseFuture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.icmp4j.IcmpPingRequest;
import org.icmp4j.IcmpPingResponse;
import org.icmp4j.IcmpPingUtil;

import retrofit.client.Response;

public class NetworkDetector {
    private Context mContext;
    private static final String TAG = "NetworkDetector";

    public NetworkDetector(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * True if any network known to the system is connected, even one that is not the default
     * route.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike the instance check, this looks only at the default network and needs it to be both
     * available and connected.
     */
    public static boolean isActiveNetworkConnected(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if ((activeNetworkInfo != null) && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Blocks the calling thread for both transfers. Returns {upload, download} in kilobits per
     * second, each 0 on failure. Because it diffs the device-wide byte counters, other traffic in
     * the same window is counted too.
     */
    public static double[] networkStatus() {
        double bytesAvailable = 0;
        double[] speed = new double[2];
        long startTime = System.currentTimeMillis();
        bytesAvailable = TrafficStats.getTotalRxBytes();
        ResponseFuture responseFuture = FileService
                .downloadFile("https://ipv4.online-dc3.testdebit.info/5M.iso");
        Object o = null;
        try {
            o = responseFuture.get();
            bytesAvailable = TrafficStats.getTotalRxBytes() - bytesAvailable;
            long endTime = System.currentTimeMillis();
            double timeTaken = endTime - startTime;
            if (o != null) {
                // Example: 5,242,880 bytes in 4000 ms gives 5242880 / 1024 * 8 = 40960 kbit over 4
                // s, which is 10240 kbit/s.
                speed[1] = (bytesAvailable / 1024 * 8) / (timeTaken / 1000);
            } else {
                speed[1] = 0;
            }
        } catch (InterruptedException | ExecutionException e) {
            speed[1] = 0;
        }
        startTime = System.currentTimeMillis();
        bytesAvailable = TrafficStats.getTotalTxBytes();
        // The downloaded bytes are reused as the upload payload.
        Response response = FileService.testUploadSpeed(((byte[]) o));
        bytesAvailable = TrafficStats.getTotalTxBytes() - bytesAvailable;
        long endTime = System.currentTimeMillis();
        double timeTaken = endTime - startTime;
        if (response != null) {
            speed[0] = (bytesAvailable / 1024 * 8) / (timeTaken / 1000);
        } else {
            speed[0] = 0;
        }
        return speed;
    }

    /**
     * An empty host returns 0.0 without trying. The ICMP result is accepted only when it is below
     * the timeout. The last fallback's result is returned as is, which is 0.0 when the host is
     * unreachable.
     */
    public static double pingHost(String host, long timeout) {
        double millisecondsLatency = 0.0;
        if (TextUtils.isEmpty(host)) {
            return millisecondsLatency;
        }
        try {
            millisecondsLatency = ping(host, timeout);
        } catch (Exception e) {
            //Nothing to do here
        }
        if (millisecondsLatency > 0) {
            return millisecondsLatency;
        }
        millisecondsLatency = pingIcmp(host, timeout);
        if (millisecondsLatency > 0 && millisecondsLatency < timeout) {
            return millisecondsLatency;
        }
        return doJavaPing(host, timeout);
    }

    private static double ping(String host, long timeout)
            throws IOException, InterruptedException {

        String line;
        StringBuilder fullLog = new StringBuilder();

        //convert millis to seconds, also note that -w 1 means 1 second minimum timeout in Ping command
        long timeoutInSeconds = timeout / 1000;
        timeoutInSeconds = timeoutInSeconds < 1 ? 1 : timeoutInSeconds;
        ProcessBuilder pb = new ProcessBuilder();
        // Sends three echo requests and stops at the deadline. Stderr is merged into stdout so any
        // error text lands in the same log.
        pb.command("/system/bin/ping", "-c", "3", "-w", String.valueOf(timeoutInSeconds), host);
        pb.redirectErrorStream(true);

        Process myProcess = pb.start();
        // Output is read only after a zero exit status; any other status gives 0.0.
        int pingResult = myProcess.waitFor();
        if (pingResult == 0) {
            InputStreamReader inputStreamReader = new InputStreamReader(myProcess.getInputStream());
            BufferedReader reader = new BufferedReader(inputStreamReader);

            while ((line = reader.readLine()) != null) {
                fullLog.append(line);
                fullLog.append("\n");
            }
            reader.close();
            inputStreamReader.close();
            myProcess.destroy();
        } else {
            myProcess.destroy();
            return 0.0;
        }


        return getPingStats(fullLog.toString());
    }


    /**
     * Parses ping's summary line. For "rtt min/avg/max/mdev = 10.1/12.5/15.0/2.0 ms", the text
     * after the marker splits into four values, and index 1 (12.5, the average) is returned. A log
     * without that loss text or summary gives 0.0.
     */
    private static double getPingStats(String log) {


        if (log.contains("0% packet loss")) {
            int start = log.indexOf("/mdev = ");
            int end = log.indexOf(" ms\n", start);

            if (start != -1 && end != -1) {
                String stats = log.substring(start + 8, end);
                String[] s = stats.split("/");
                return Float.parseFloat(s[1]);
            }
        } else if (log.contains("100% packet loss"))
        {

        } else if (log.contains("% packet loss"))
        {
        } else if (log.contains("unknown host"))
        {
        }

        return 0.0;
    }

    /**
     * Scans the library's formatted response for a token like "time=23ms" and returns 23. If no
     * such token appears or any exception occurs, the result is 0.0.
     */
    private static double pingIcmp(String host, long timeout) {
        try {
            IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
            request.setHost(host);
            request.setTimeout(timeout);
            IcmpPingResponse response = IcmpPingUtil.executePingRequest(request);
            String formattedResponse = IcmpPingUtil.formatResponse(response);
            StringTokenizer tokenizer = new StringTokenizer(formattedResponse, " ");
            while (tokenizer.hasMoreElements()) {
                String token = tokenizer.nextToken();
                if (token.contains("time") && token.contains("ms")) {
                    token = token.replace("time=", "").replace("ms", "");
                    return Double.parseDouble(token);
                }
            }
        } catch (Exception e) {

        }
        return 0.0;
    }

    /**
     * Times one reachability check with nanoTime. An unknown host, an unreachable result or an I/O
     * error gives 0.0. The timeout is passed as int milliseconds.
     */
    private static double doJavaPing(String host, long timeout) {
        long finish;
        long start;
        InetAddress inet = null;
        try {

            inet = InetAddress.getByName(host);
        } catch (UnknownHostException e1) {
            return 0.0;
        }

        try {
            start = System.nanoTime();
            if (!inet.isReachable((int) timeout)) {
                return 0.0;
            }
            finish = System.nanoTime();
        } catch (IOException e) {
            return 0.0;
        }
        long timeElapsed = finish - start;
        float milliseconds = timeElapsed;
        // Converts nanoseconds to milliseconds: 15,000,000 ns becomes 15.0.
        milliseconds = milliseconds / 1000000;

        return milliseconds;
    }

}
