package com.syvalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** For the app-service tests: a signed-up user on the cloud stand-in, and waiting on the app. */
public final class AppServicesTestSupport {

    /** Signs up a user on the server, follows the verification mail, logs in: the API key. */
    public static String signUp(CloudServer server, String name) throws Exception {
        post(server, "/v1/users/register.json", "{\"name\":\"" + name + "\",\"email\":\"" + name
                + "@example.com\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}");
        List<AccountEndpoints.Mail> mails = AccountEndpoints.outbox(server);
        new URL(mails.get(mails.size() - 1).link).openStream().close();
        JsonObject reply = post(server, "/v1/users/authentication_token.json",
                "{\"login\":\"" + name + "\",\"password\":\"secret1\"}");
        return reply.getAsJsonObject("data").get("authentication_token").getAsString();
    }

    private static JsonObject post(CloudServer server, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
