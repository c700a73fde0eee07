/*
 * Fetches a URL with a plain GET through an HttpURLConnection instrumented by Firebase
 * Performance, and returns the body with line breaks removed. Both methods return null for an
 * empty body or any status other than 200. downloadAsStringWithoutEx also sets 1.5-second timeouts
 * and a Connection: Close header, and turns every exception into null. downloadAsString passes I/O
 * errors on to the caller.
 */
package com.jalbebex.devcomm.impl.cvision;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JWebClient {
  /**
   * Any failure, including a malformed URL or a timeout, resets content to empty, which is then
   * returned as null.
   */
  public static String downloadAsStringWithoutEx(String urlString) {
    URL url;
    StringBuilder sb;
    String content = "";
    try {
      url = new URL(urlString);
      sb = new StringBuilder();
      sb.append("Request url: ");
      sb.append(urlString);
      Log.i("mbp", sb.toString());
      HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      httpURLConnection.setRequestProperty("Connection", "Close");
      httpURLConnection.setConnectTimeout(1500);
      httpURLConnection.setReadTimeout(1500);
      httpURLConnection.connect();
      // Non-200 responses leave content empty, so null is returned without reading the error
      // stream.
      if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
        try {
          String line = bufferedReader.readLine();
          while (line != null) {
            sb = new StringBuilder();
            sb.append(content);
            sb.append(line);
            content = sb.toString();
            line = bufferedReader.readLine();
          }
        } finally {
          bufferedReader.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      content = "";
    }
    if (content.equalsIgnoreCase("")) {
      return null;
    }
    return content;
  }

  public static String downloadAsString(String urlString) throws IOException {
    URL url = new URL(urlString);
    String content = "";
    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    // No timeouts are set here, so the connection's defaults apply.
    httpURLConnection.connect();
    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
      try {
        String line = bufferedReader.readLine();
        while (line != null) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(content);
          stringBuilder.append(line);
          content = stringBuilder.toString();
          line = bufferedReader.readLine();
        }
      } finally {
        bufferedReader.close();
      }
    }
    // An empty 200 body and a non-200 status both give null.
    if (content.equalsIgnoreCase("")) {
      return null;
    }
    return content;
  }
}
