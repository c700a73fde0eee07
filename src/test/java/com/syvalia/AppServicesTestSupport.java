package com.syvalia;

import com.jalbebex.framework.norlera.CloudAccount;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import java.util.function.BooleanSupplier;

/** For the app-service tests: a signed-up user on the cloud stand-in, and waiting on the app. */
public final class AppServicesTestSupport {

    /** Signs up a user on the server, follows the verification mail, logs in: the API key. */
    public static String signUp(CloudServer server, String name) throws Exception {
        return CloudAccount.apiKey(server, name);
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        Loop.until(condition);
    }
}
