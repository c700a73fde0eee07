package com.syvalia.stubs.cloud;

import com.google.gson.JsonObject;

/**
 * Stand-in endpoints for the start: the bootstrap document, which names this server as the API
 * server for the app to use.
 */
public class AppEndpoints implements CloudServer.Endpoints {

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/v1/bootstrap", request -> {
            JsonObject bootstrap = new JsonObject();
            bootstrap.addProperty("id", "local");
            bootstrap.addProperty("name", request.headers.getOrDefault("x-auth-tenant", "local"));
            bootstrap.addProperty("apiUrl", server.url());
            bootstrap.addProperty("bootstrapUrl", server.url() + "/v1/bootstrap");
            bootstrap.addProperty("uploadUrl", server.url() + "/");
            bootstrap.addProperty("otaUrl", server.url());
            return CloudServer.Reply.ok(bootstrap);
        });
    }
}
