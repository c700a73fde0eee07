package com.jalbebex.framework.norlera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Test helper: a registered, verified and signed-in account on the cloud stand-in. */
public final class CloudAccount {
    private CloudAccount() {
    }

    /** Registers the user, follows the verification mail and signs in; answers the api key. */
    public static String apiKey(CloudServer server, String name) throws Exception {
        post(server, "/v1/users/register.json", "{\"name\":\"" + name + "\",\"email\":\"" + name + "@example.com\","
                + "\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}");
        List<AccountEndpoints.Mail> mails = AccountEndpoints.outbox(server);
        new URL(mails.get(mails.size() - 1).link).openStream().close();
        return login(server, name);
    }

    /** Signs the registered user in again; answers the new session's api key. */
    public static String login(CloudServer server, String name) throws Exception {
        JsonObject login = JsonParser.parseString(post(server, "/v1/users/authentication_token.json",
                "{\"login\":\"" + name + "\",\"password\":\"secret1\"}")).getAsJsonObject();
        return login.getAsJsonObject("data").get("authentication_token").getAsString();
    }

    static String post(CloudServer server, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
