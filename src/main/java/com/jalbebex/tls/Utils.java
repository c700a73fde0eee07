/*
 * Exposes two static native methods, iv and key, each returning a String.
 */
package com.jalbebex.tls;

public class Utils {
  public Utils() {
  }

  public static native String iv();

  public static native String key();

}
