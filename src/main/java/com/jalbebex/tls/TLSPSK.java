/*
 * Bridges to a native library for sending one command, either with a pre-shared key and identity
 * over the TLS or TCP entry points, or through sendDef, which takes no key arguments. It also
 * switches native debug output on and off. Each send returns an Object that callers here cast to
 * TLSResponse before comparing its code with SUCCESS.
 */
package com.jalbebex.tls;

public class TLSPSK {
  public static final int SUCCESS = 0;
  /**
   * Negative failure codes; the callers here only distinguish SUCCESS from every other value.
   */
  public static final int MBEDTLS_ERR_NET_SOCKET_FAILED = -66;
  public static final int MBEDTLS_ERR_NET_BUFFER_TOO_SMALL = -67;
  public static final int MBEDTLS_ERR_NET_CONNECT_FAILED = -68;
  public static final int MBEDTLS_ERR_NET_INVALID_CONTEXT = -69;
  public static final int MBEDTLS_ERR_NET_BIND_FAILED = -70;
  public static final int MBEDTLS_ERR_NET_LISTEN_FAILED = -72;
  public static final int MBEDTLS_ERR_NET_ACCEPT_FAILED = -74;
  public static final int MBEDTLS_ERR_NET_RECV_FAILED = -76;
  public static final int MBEDTLS_ERR_NET_SEND_FAILED = -78;
  public static final int MBEDTLS_ERR_NET_CONN_RESET = -80;
  public static final int MBEDTLS_ERR_NET_UNKNOWN_HOST = -82;

  static {
    // Runs once when the class is first used; if the library cannot be loaded, class
    // initialization fails and none of these methods can be called.
    System.loadLibrary("tlspsk");
  }

  public TLSPSK() {
  }

  public static native Object send(String host, String port, String command, String psk, String pskId);

  public static native Object sendDef(String host, String port, String command);

  public static native Object sendTcpCommand(String host, String port, String command, String psk, String pskId);

  public static native void enableDebug();

  public static native void disableDebug();
}
