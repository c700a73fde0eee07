package com.syvalia.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in endpoints for subscriptions: the plan catalogue, the user's plans, the Google receipt
 * checks, the user's offers (taken once each), a camera's free trial, and putting a plan the user
 * holds on cameras. The catalogue is the server's own data (kept in the store
 * under "subscription_plans"); a user's plans and a camera's trial are what the store holds for
 * them. No store purchase can be verified here (Google Play is not reachable), so receipts are
 * refused and a user holds no paid plan unless the store says so.
 */
public class SubscriptionEndpoints implements CloudServer.Endpoints {

    /** Days a camera's free trial lasts; a camera takes one trial only. */
    static final int TRIAL_DAYS = 30;

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/v3/subscription_plans.json", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject reply = status(200);
            reply.add("data", plans(server));
            return CloudServer.Reply.ok(reply);
        });
        server.route("GET", "/v2/users/subscriptions.json", request -> {
            String token = request.param("api_key");
            if (token == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject plan : userPlans(server, token)) list.add(plan);
            data.add("plans", list);
            JsonObject reply = status(200);
            reply.add("data", data);
            return CloudServer.Reply.ok(reply);
        });
        server.route("PUT", "/v2/users/subscriptions.json", request -> {
            String token = request.param("api_key");
            if (token == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject body = request.json();
            if (body == null || !body.has("plan_id") || !body.has("devices_registration_id")) {
                return CloudServer.Reply.error(400, "plan_id and devices_registration_id required");
            }
            String planId = body.get("plan_id").getAsString();
            if (!planId.equals("freemium") && !holds(server, token, planId)) {
                return CloudServer.Reply.error(422, "the user holds no active plan " + planId);
            }
            synchronized (server) {
                for (com.google.gson.JsonElement id : body.getAsJsonArray("devices_registration_id")) {
                    JsonObject device = DevicesEndpoints.devices(server).get(id.getAsString());
                    if (!DevicesEndpoints.ownedBy(server, device, token)) {
                        return CloudServer.Reply.error(404, "no such device: " + id.getAsString());
                    }
                }
                for (com.google.gson.JsonElement id : body.getAsJsonArray("devices_registration_id")) {
                    DevicesEndpoints.devices(server).get(id.getAsString()).addProperty("plan_id", planId);
                }
            }
            return CloudServer.Reply.ok(status(200));
        });
        CloudServer.Handler receipt = request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            if (request.param("token") == null || request.param("product_id") == null) {
                return CloudServer.Reply.error(400, "product_id and token required");
            }
            List<String> tokens = server.keep("refused_purchase_tokens", ArrayList::new);
            synchronized (tokens) {
                tokens.add(request.param("token"));
            }
            return CloudServer.Reply.error(422, "purchase token could not be verified with the store");
        };
        server.route("POST", "/v2/google/validateReceipt", receipt);
        server.route("POST", "/v2/google/create_pending_subscriptions", receipt);
        server.route("GET", "/v2/devices/offers/user/{type}", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject reply = status(200);
            reply.add("data", offer(server, request.param("api_key"), request.param("type")).deepCopy());
            return CloudServer.Reply.ok(reply);
        });
        server.route("GET", "/v2/devices/offers/user/{type}/opt_info", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject reply = status(200);
            reply.addProperty("opted_in", offer(server, request.param("api_key"), request.param("type")).get("opted_in").getAsBoolean());
            return CloudServer.Reply.ok(reply);
        });
        server.route("POST", "/v2/devices/offers/user/{type}", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject offer = offer(server, request.param("api_key"), request.param("type"));
            synchronized (offer) {
                if (offer.get("opted_in").getAsBoolean()) return CloudServer.Reply.error(422, "offer already taken");
                offer.addProperty("opted_in", true);
            }
            JsonObject reply = status(200);
            reply.addProperty("opted_in", true);
            return CloudServer.Reply.ok(reply);
        });
        server.route("GET", "/v1/devices/{id}/free_trial.json", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            JsonObject trial = trials(server).get(request.param("id"));
            if (trial == null) return CloudServer.Reply.error(404, "no free trial for this device");
            JsonObject reply = status(200);
            reply.add("data", withStatus(trial));
            return CloudServer.Reply.ok(reply);
        });
        server.route("POST", "/v1/devices/{id}/free_trial.json", request -> {
            if (request.param("api_key") == null) return CloudServer.Reply.error(401, "api_key required");
            String id = request.param("id");
            Map<String, JsonObject> trials = trials(server);
            synchronized (trials) {
                if (trials.containsKey(id)) {
                    return CloudServer.Reply.error(422, "free trial already used on this device");
                }
                JsonObject trial = new JsonObject();
                trial.addProperty("plan_id", "freetrial");
                trial.addProperty("trial_period_days", TRIAL_DAYS);
                trial.addProperty("created_at", now());
                trials.put(id, trial);
                JsonObject reply = status(200);
                reply.add("data", withStatus(trial));
                return CloudServer.Reply.ok(reply);
            }
        });
    }

    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** The trial with its status as of now: "active" within its days, "expired" after them. */
    static synchronized JsonObject withStatus(JsonObject trial) throws java.text.ParseException {
        JsonObject copy = trial.deepCopy();
        copy.addProperty("status", daysLeft(trial) > 0 ? "active" : "expired");
        return copy;
    }

    /** The whole days (begun) left of the trial as of now, 0 once it is over. */
    static synchronized int daysLeft(JsonObject trial) throws java.text.ParseException {
        long started = ISO.parse(trial.get("created_at").getAsString()).getTime();
        long left = started + TimeUnit.DAYS.toMillis(TRIAL_DAYS) - System.currentTimeMillis();
        return left > 0 ? (int) ((left + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1)) : 0;
    }

    private static synchronized String now() {
        return ISO.format(new Date());
    }

    /** A user's offer of one type: whether the user took it, kept by account and offer type. */
    private static JsonObject offer(CloudServer server, String token, String type) {
        Map<String, JsonObject> offers = server.keep("user_offers", HashMap::new);
        synchronized (offers) {
            return offers.computeIfAbsent(DevicesEndpoints.owner(server, token) + "/" + type, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("offer_type", type);
                o.addProperty("opted_in", false);
                return o;
            });
        }
    }

    /** Whether the user holds the plan and it is active. */
    private static boolean holds(CloudServer server, String token, String planId) {
        List<JsonObject> plans = userPlans(server, token);
        synchronized (plans) {
            for (JsonObject plan : plans) {
                if (planId.equals(plan.get("plan_id").getAsString()) && plan.has("state")
                        && "active".equals(plan.get("state").getAsString())) return true;
            }
        }
        return false;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** The user's plans, kept by account as the devices are, so each login finds them; a new user holds none. */
    public static List<JsonObject> userPlans(CloudServer server, String token) {
        Map<String, List<JsonObject>> all = server.keep("user_plans", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(DevicesEndpoints.owner(server, token), k -> new ArrayList<>());
        }
    }

    /** Free trials by device registration id. */
    static Map<String, JsonObject> trials(CloudServer server) {
        return server.keep("device_free_trials", HashMap::new);
    }

    /** The plan catalogue: a free plan and three paid tiers, monthly and yearly. */
    static JsonArray plans(CloudServer server) {
        return server.keep("subscription_plans", () -> {
            JsonArray plans = new JsonArray();
            plans.add(plan("freemium", "FREE", "Free", 0, 1, null, 1, 1, false));
            String[] tiers = {"lite", "essentials", "select"};
            int[] monthlyCents = {299, 499, 999};
            int[] devices = {1, 4, 10};
            int[] storageDays = {7, 14, 30};
            for (int i = 0; i < tiers.length; i++) {
                String label = Character.toUpperCase(tiers[i].charAt(0)) + tiers[i].substring(1);
                plans.add(plan(tiers[i] + "_monthly", "PAID", label, monthlyCents[i], 1, tiers[i] + "_monthly",
                        devices[i], storageDays[i], i > 0));
                plans.add(plan(tiers[i] + "_yearly", "PAID", label, monthlyCents[i] * 10, 12, tiers[i] + "_yearly",
                        devices[i], storageDays[i], i > 0));
            }
            return plans;
        });
    }

    private static JsonObject plan(String id, String type, String label, int cents, int months, String googleId,
                                   int maxDevices, int storageDays, boolean analytics) {
        JsonObject p = new JsonObject();
        p.addProperty("plan_id", id);
        p.addProperty("plan_type", type);
        p.addProperty("label", label);
        p.addProperty("price_cents", cents);
        p.addProperty("currency_unit", "USD");
        p.addProperty("renewal_period_month", months);
        if (googleId != null) p.addProperty("google_plan_id", googleId);
        JsonArray entitlements = new JsonArray();
        entitlements.add(entitlement("MAX_DEVICES", maxDevices, "DEVICE", true));
        entitlements.add(entitlement("CLOUD_STORAGE", storageDays, "DAY", true));
        entitlements.add(entitlement("VIDEO_ANALYTICS", 0, "", analytics));
        entitlements.add(entitlement("SMART_ZONE", 0, "", analytics));
        p.add("plan_entitlements", entitlements);
        return p;
    }

    private static JsonObject entitlement(String capability, int limitation, String unit, boolean show) {
        JsonObject e = new JsonObject();
        e.addProperty("capability", capability);
        e.addProperty("limitation", limitation);
        e.addProperty("unit", unit);
        e.addProperty("isShowCapability", show);
        return e;
    }
}
