package com.syvalia.stubs.cloud;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the user endpoints of the cloud REST API: sign-up, login (v1, v4 with e-mail
 * verification, v6 sessions), the user's own details, forgot password, verification mail, logout,
 * the OpenID token of the Cognito developer sign-in, and profile pictures.
 * It keeps the accounts it is given, checks passwords and answers with the user's own data. Mails
 * are not sent: they are kept in the outbox ({@link #outbox}), and the link of a mail (verification,
 * password reset) is a real endpoint of this server.
 */
public class AccountEndpoints implements CloudServer.Endpoints {

    /** One account. */
    public static final class Account {
        public int id;
        public String name;
        public String email;
        public String password;
        public String uuid = UUID.randomUUID().toString();
        public String registrationId = UUID.randomUUID().toString().replace("-", "");
        public boolean verified;
    }

    /** One mail the server would have sent. */
    public static final class Mail {
        public String to;
        public String subject;
        public String link;
    }

    static final class Accounts {
        final List<Account> all = new ArrayList<>();
        final Map<String, Account> byToken = new HashMap<>();
        final List<Mail> outbox = new ArrayList<>();
        final Map<String, byte[]> pictures = new HashMap<>();
    }

    private static Accounts accounts(CloudServer server) {
        return server.keep("accounts", Accounts::new);
    }

    /** The mails the server has "sent", oldest first. */
    public static List<Mail> outbox(CloudServer server) {
        return accounts(server).outbox;
    }

    /** The account with that user name or e-mail (any case), or null. */
    public static Account find(CloudServer server, String login) {
        if (login == null) return null;
        for (Account a : accounts(server).all) {
            if (login.equalsIgnoreCase(a.name) || login.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** The account a token was handed to at login, or null. */
    public static Account byToken(CloudServer server, String token) {
        return token == null ? null : accounts(server).byToken.get(token);
    }

    @Override
    public void register(CloudServer server) {
        server.route("POST", "/v1/users/register.json", r -> register(server, r));
        server.route("POST", "/v4/users/register", r -> register(server, r));
        server.route("POST", "/v1/users/authentication_token.json", r -> login(server, r.param("login"), r.param("password"), false));
        server.route("POST", "/v4/users/authentication_token.json", r -> login(server, r.param("login"), r.param("password"), true));
        server.route("POST", "/v6/user_sessions/login", r -> login(server, r.headers.get("x-auth-username"), r.headers.get("x-auth-password"), true));
        server.route("GET", "/v4/users/exist", r -> {
            JsonObject o = status(200);
            o.addProperty("data", find(server, r.param("login")) != null);
            return CloudServer.Reply.ok(o);
        });
        server.route("GET", "/v1/users/me.json", r -> {
            Account a = byToken(server, r.param("api_key"));
            return a == null ? CloudServer.Reply.error(401, "Invalid api key") : CloudServer.Reply.ok(user(a, 200, r.param("api_key")));
        });
        server.route("POST", "/v1/users/me.json", r -> {
            Account a = byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            if (r.param("name") != null) a.name = r.param("name");
            if (r.param("email") != null) a.email = r.param("email");
            return CloudServer.Reply.ok(user(a, 200, null));
        });
        server.route("POST", "/v1/users/forgot_password.json", r -> {
            Account a = find(server, r.param("login"));
            if (a == null) return CloudServer.Reply.error(404, "User not found");
            mail(server, a, "Reset your password", server.url() + "/v1/users/reset_password?email=" + a.email);
            JsonObject o = status(200);
            o.addProperty("message", "Reset password instructions sent to " + a.email);
            return CloudServer.Reply.ok(o);
        });
        // The link of the reset mail: a page whose form takes the new password.
        server.route("GET", "/v1/users/reset_password", r -> {
            if (find(server, r.param("email")) == null) return CloudServer.Reply.error(404, "User not found");
            return page("<form method=\"post\">New password: <input type=\"password\" name=\"password\">"
                    + " <input type=\"submit\" value=\"Reset password\"></form>");
        });
        server.route("POST", "/v1/users/reset_password", r -> {
            Account a = find(server, r.param("email"));
            String password = formParam(r.body, "password");
            if (a == null) return CloudServer.Reply.error(404, "User not found");
            if (isEmpty(password)) return CloudServer.Reply.error(422, "Password is required");
            a.password = password;
            return page("Your password has been reset.");
        });
        server.route("PUT", "/v4/users/resend_registration_verification_email", r -> {
            Account a = byRegistration(server, r.param("unique_registration_id"));
            if (a == null) return CloudServer.Reply.error(404, "Registration not found");
            if (a.verified) return CloudServer.Reply.error(422, "E-mail already verified");
            mailVerification(server, a);
            JsonObject data = new JsonObject();
            data.addProperty("unique_registration_id", a.registrationId);
            JsonObject o = status(200);
            o.add("data", data);
            return CloudServer.Reply.ok(o);
        });
        // The link of the verification mail: opening it verifies the account.
        server.route("GET", "/v4/users/verify_email", r -> {
            Account a = byRegistration(server, r.param("unique_registration_id"));
            if (a == null) return CloudServer.Reply.error(404, "Registration not found");
            a.verified = true;
            return CloudServer.Reply.ok(status(200));
        });
        server.route("GET", "/v4/users/is_user_account_activated", r -> {
            Account a = byRegistration(server, r.param("unique_registration_id"));
            if (a == null) return CloudServer.Reply.error(404, "Registration not found");
            return a.verified ? CloudServer.Reply.ok(status(200)) : CloudServer.Reply.error(403, "Account not activated");
        });
        // Cognito developer sign-in: the user's identity id and a fresh OpenID token.
        server.route("POST", "/v1/amazon_sts/appsync/getOpenIdToken.json", r -> {
            Account a = byToken(server, r.param("api_key"));
            if (a == null) return CloudServer.Reply.error(401, "Invalid api key");
            JsonObject o = status(200);
            o.addProperty("identity_id", "us-east-1:" + a.uuid);
            o.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return CloudServer.Reply.ok(o);
        });
        // Profile pictures: uploaded as the "file" part of a multipart body, read back by URL.
        for (String kind : new String[]{"profile", "baby_tracker"}) {
            server.route("POST", "/v1/" + kind + "/{id}/picture", r -> {
                if (byToken(server, r.param("api_key")) == null) return CloudServer.Reply.error(401, "Invalid api key");
                byte[] file = filePart(r.bytes);
                if (file == null) return CloudServer.Reply.error(422, "No file");
                synchronized (server) {
                    accounts(server).pictures.put(r.param("id"), file);
                }
                JsonObject data = new JsonObject();
                data.addProperty("image_url", server.url() + "/v1/profile/" + r.param("id") + "/picture");
                JsonObject o = status(200);
                o.add("data", data);
                return CloudServer.Reply.ok(o);
            });
        }
        server.route("GET", "/v1/profile/{id}/picture", r -> {
            byte[] file = accounts(server).pictures.get(r.param("id"));
            if (file == null) return CloudServer.Reply.error(404, "No picture");
            return CloudServer.Reply.file(file);
        });
        server.route("DELETE", "/v1/profile/{id}/picture", r -> {
            if (byToken(server, r.param("api_key")) == null) return CloudServer.Reply.error(401, "Invalid api key");
            synchronized (server) {
                if (accounts(server).pictures.remove(r.param("id")) == null) return CloudServer.Reply.error(404, "No picture");
            }
            return CloudServer.Reply.ok(status(200));
        });
        server.route("DELETE", "/v6/user_sessions/logout", r -> {
            String token = r.headers.get("x-auth-token");
            if (byToken(server, token) == null) return CloudServer.Reply.error(401, "Invalid session");
            synchronized (server) {
                accounts(server).byToken.remove(token);
            }
            JsonObject o = status(200);
            o.addProperty("message", "Logged out");
            return CloudServer.Reply.ok(o);
        });
    }

    /** A new account, whose e-mail must be verified before it can log in. */
    private static CloudServer.Reply register(CloudServer server, CloudServer.Request r) {
        String name = r.param("name"), email = r.param("email"), password = r.param("password");
        if (isEmpty(name) || isEmpty(email) || isEmpty(password)) {
            return CloudServer.Reply.error(422, "Name, email and password are required");
        }
        if (!password.equals(r.param("password_confirmation"))) {
            return CloudServer.Reply.error(422, "Password confirmation doesn't match Password");
        }
        if (find(server, name) != null || find(server, email) != null) {
            return CloudServer.Reply.error(422, "User name or email has already been taken");
        }
        Account a = new Account();
        synchronized (server) {
            List<Account> all = accounts(server).all;
            a.id = all.size() + 1;
            a.name = name;
            a.email = email;
            a.password = password;
            all.add(a);
        }
        mailVerification(server, a);
        return CloudServer.Reply.ok(user(a, 200, null));
    }

    /**
     * Checks the password. An account whose e-mail is not verified gets no session: its
     * registration id, with status 202 where v202 (the v4 and v6 logins).
     */
    private static CloudServer.Reply login(CloudServer server, String login, String password, boolean v202) {
        Account a = find(server, login);
        if (a == null || password == null || !password.equals(a.password)) {
            return CloudServer.Reply.error(401, "Invalid login or password.");
        }
        if (!a.verified) {
            return CloudServer.Reply.ok(user(a, v202 ? 202 : 200, null));
        }
        return CloudServer.Reply.ok(user(a, 200, session(server, a)));
    }

    /** A new session token for the account. */
    private static String session(CloudServer server, Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (server) {
            accounts(server).byToken.put(token, a);
        }
        return token;
    }

    /** The bytes of the multipart body's "file" part; the body's first line is its boundary. */
    static byte[] filePart(byte[] body) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int eol = raw.indexOf("\r\n");
        int name = raw.indexOf("name=\"file\"");
        if (eol < 0 || name < 0) return null;
        String boundary = raw.substring(0, eol);
        int start = raw.indexOf("\r\n\r\n", name) + 4;
        int end = raw.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : raw.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A page for the browser, with that HTML in its body. */
    private static CloudServer.Reply page(String body) {
        CloudServer.Reply reply = new CloudServer.Reply(200, "<html><body>" + body + "</body></html>");
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    /** A field of a form sent URL-encoded, as a browser posts it, or null. */
    private static String formParam(String body, String name) {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static Account byRegistration(CloudServer server, String registrationId) {
        for (Account a : accounts(server).all) {
            if (a.registrationId.equals(registrationId)) return a;
        }
        return null;
    }

    private static void mailVerification(CloudServer server, Account a) {
        mail(server, a, "Verify your e-mail", server.url() + "/v4/users/verify_email?unique_registration_id=" + a.registrationId);
    }

    private static void mail(CloudServer server, Account a, String subject, String link) {
        Mail m = new Mail();
        m.to = a.email;
        m.subject = subject;
        m.link = link;
        synchronized (server) {
            accounts(server).outbox.add(m);
        }
    }

    /** {"status": s, "data": {the user}}, with token as its session token where not null. */
    private static JsonObject user(Account a, int status, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", a.id);
        data.put("name", a.name);
        data.put("email", a.email);
        data.put("uuid", a.uuid);
        data.put("emailVerified", a.verified);
        if (!a.verified) data.put("unique_registration_id", a.registrationId);
        if (token != null) data.put("authentication_token", token);
        JsonObject o = status(status);
        o.add("data", CloudServer.GSON.toJsonTree(data));
        return o;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
