package com.veltavo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asks a camera's HTTP page for its MAC address. */
class HTTPRequestSendRecv {
    private static final String MAC_REPLY = "get_mac_address: ";

    /** params[0] is the get_mac_address URL; gives the MAC without colons, or null. */
    static String getMacAddress(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String reply = reader.readLine();
                if (reply == null || !reply.startsWith(MAC_REPLY)) return null;
                return reply.substring(MAC_REPLY.length()).trim().replace(":", "").toUpperCase();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
