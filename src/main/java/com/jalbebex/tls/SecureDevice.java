/*
 * Sends command strings to a device through the native TLSPSK calls and records whether the last
 * get_udid test succeeded. With a psk it tries the TCP port first and falls back to the TLS port;
 * without one it uses sendDef on the TLS port. Tests run either blocking or on a single-thread
 * executor whose tasks run one at a time in submission order. The result goes to the volatile
 * supportTLSPSK flag, which LocalDevice reads to pick its route.
 */
package com.jalbebex.tls;

import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SecureDevice {
  private static final String TAG = SecureDevice.class.getSimpleName();
  private static boolean DEBUG = false;

  private String ip;
  private String tlsPort;
  private String tcpPort;
  private String psk;
  private String pskId;
  private boolean isSetup;
  /**
   * Written by tests on the executor thread and read from callers' threads; volatile makes each
   * write visible without locking.
   */
  private volatile boolean supportTLSPSK;
  private volatile boolean isTCPSupported = true; // We assume that TCP-connection is supported
  /**
   * One executor per instance; each async command or test is queued here.
   */
  private ScheduledExecutorService scheduledExecutorService = newIdleExitingExecutor();

  /**
   * One worker thread at most, which ends as soon as the queue is empty and is started again by
   * the next task.
   */
  private static ScheduledExecutorService newIdleExitingExecutor() {
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    executor.setKeepAliveTime(1, TimeUnit.NANOSECONDS);
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  /**
   * psk and pskId are kept as given; a null psk selects the sendDef path in sendCommand.
   */
  public SecureDevice(String ip, String tlsPort, String tcpPort, String psk, String pskId) {
    this.ip = ip;
    this.tlsPort = tlsPort;
    this.tcpPort = tcpPort;
    this.psk = psk;
    this.supportTLSPSK = false;
    this.pskId = pskId;
    this.isTCPSupported = true; // We assume that TCP-connection is supported
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public SecureDevice(String ip, String tlsPort, String tcpPort) {
    this(ip, tlsPort, tcpPort, null, null);
  }

  public SecureDevice(String ip) {
    this(ip, LocalDevice.TLS_PORT, LocalDevice.TCP_PORT, null, null);
  }

  public TLSResponse sendCommand(String command, String setup, String value) {
    if(DEBUG) {
      Log.i(TAG, "Command: " + command + ", setup: " + setup + ", value: " + value);
    }
    // Null or empty parts are skipped: command "a=b" with setup "x" and value "" becomes
    // "a=b&setup=x". Parts are appended as they are, with no URL encoding.
    if(setup != null && setup.length() > 0) {
      command += "&setup=" + setup;
    }
    if(value != null && value.length() > 0) {
      command += "&value=" + value;
    }

    return sendCommand(command);
  }

  public TLSResponse sendCommand(String command) {
    if(DEBUG) {
      Log.i(TAG, "Ip " + ip + ", tcp port: " + tcpPort + ", tls port: " + tlsPort + ", command: " + command);
    }

    // A missing address, port or command yields null instead of a response with a code, so callers
    // must check for null.
    if(ip == null || tlsPort == null || tcpPort == null || command == null) return null;

    // A TCP result is used only when it reports SUCCESS; a null or failed TCP result leads to a
    // second attempt over TLS, whose result is returned as it is.
    if (psk != null) {
        TLSResponse tcpResult = (TLSResponse) TLSPSK.sendTcpCommand(ip, tcpPort, command, psk, pskId);
        if (tcpResult != null && tcpResult.getCode() == TLSPSK.SUCCESS) {
          return tcpResult;
        }

      // Send through TLS-connection
      return (TLSResponse) TLSPSK.send(this.ip, this.tlsPort, command, psk, pskId);
    } else {
      return (TLSResponse) TLSPSK.sendDef(ip, tlsPort, command);
    }
  }

  /**
   * Runs sendCommand on the executor thread; the callback, if any, is invoked on that thread and
   * receives null when sendCommand returns null.
   */
  public void sendCommandAsync(final String command, final TLSCommandCallback callback) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        TLSResponse res = sendCommand(command);

        if (callback != null) {
          callback.onDone(res);
        }
      }
    };

    scheduledExecutorService.execute(task);
  }

  public void sendCommandAsync(final String command, final String setup, final String value, final TLSCommandCallback callback) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        TLSResponse res = sendCommand(command, setup, value);

        if (callback != null) {
          callback.onDone(res);
        }
      }
    };

    scheduledExecutorService.execute(task);
  }

  /**
   * The callback is required and is called on the executor thread after supportTLSPSK is updated,
   * so isSupportTLSPSK already reflects the result inside it.
   */
  public void performTest(final TLSTestCallback callback) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        TLSResponse res = sendCommand("action=command&command=get_udid");

        String regId = null;
        if(res != null && res.getCode() == TLSPSK.SUCCESS) {
          if(DEBUG) {
            Log.w(TAG, "*** SECURE DEVICE PERFORM TEST OK " + res.getResponse());
          }
          if(res.getResponse() != null) {
            // Strips the reply prefix: "get_udid: A1" gives "A1"; regId stays null for a success
            // without reply text.
            regId = res.getResponse().replace("get_udid: ", "");
          }
          supportTLSPSK = true;
        } else {
          if(DEBUG) {
            Log.e(TAG, "*** SECURE DEVICE PERFORM TEST FAILED");
          }

          if(res != null) {
            if(DEBUG) {
              Log.e(TAG, "*** SECURE DEVICE TEST RESULT: " + res.getCode() + ": " + res.getResponse());
            }
          }
          supportTLSPSK = false;
        }

        callback.onDone(supportTLSPSK, regId);
      }
    };

    // submit wraps the task in a Future that is discarded, so an exception thrown by the task or
    // the callback is held there and not reported.
    scheduledExecutorService.submit(task);
  }

  /**
   * Same test as performTest but on the calling thread, returning the raw response so the caller
   * can parse the id itself.
   */
  public TLSResponse performTestBlock() {
    TLSResponse res = sendCommand("action=command&command=get_udid");

    if(res != null && res.getCode() == TLSPSK.SUCCESS) {
      if(DEBUG) {
        Log.i(TAG, "*** SECURE DEVICE PERFORM TEST (BLOCKING MODE) OK " + res.getResponse());
      }
      supportTLSPSK = true;
    } else {
      if(DEBUG) {
        Log.e(TAG, "*** SECURE DEVICE PERFORM TEST FAILED");
      }

      if(res != null) {
        if(DEBUG) {
          Log.e(TAG, "*** SECURE DEVICE TEST (BLOCKING MODE) FAILED. RESULT: " + res.getCode() + ": " + res.getResponse());
        }
      }
      supportTLSPSK = false;
    }

    return res;
  }

  /**
   * Blocking test that returns the parsed id, or null on failure or a null reply, and updates
   * supportTLSPSK like the other tests.
   */
  public String obtainRegId() {
    String regId = null;
    TLSResponse res = sendCommand("action=command&command=get_udid");

    if(res != null && res.getCode() == TLSPSK.SUCCESS) {
      if(DEBUG) {
          Log.w(TAG,
                  "*** SECURE DEVICE PERFORM TEST (BLOCKING MODE) OK " +
                          res.getResponse()
          );
      }

      if (res.getResponse() != null) {
          regId = res.getResponse().replace("get_udid: ", "");
      }

      supportTLSPSK= true;
    } else {
      if(DEBUG) {
        Log.e(TAG, "*** SECURE DEVICE PERFORM TEST FAILED");
      }

      if(res != null) {
        if(DEBUG) {
          Log.e(TAG,
              "*** SECURE DEVICE TEST (BLOCKING MODE) FAILED. RESULT: " +
                  res.getCode() + ": " + res.getResponse()
          );
        }
      }

      supportTLSPSK = false;
    }

    return regId;
  }

  public boolean isSupportTLSPSK() {
    return supportTLSPSK;
  }

  /**
   * Overrides the test result until the next test overwrites it.
   */
  public void setSupportTLSPSK(boolean supportTLSPSK) {
    this.supportTLSPSK = supportTLSPSK;
  }

  public interface TLSTestCallback {
    void onDone(boolean isDeviceSecure, String regId);
  }

  public interface TLSCommandCallback {
    void onDone(TLSResponse tlsResponse);
  }
}
