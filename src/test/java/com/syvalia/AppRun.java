package com.syvalia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.registration.Util;
import com.syvalia.testing.Loop;
import com.syvalia.stubs.cloud.CloudServer;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts the cloud server stand-in and points the app at it, as a person would. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the server and sets the app's bootstrap URL setting to it, then runs the app's
     * bootstrap so that the API server setting points here too.
     */
    public static CloudServer startServer() throws Exception {
        CloudServer server = CloudServer.start();
        String bootstrap = server.url() + "/v1/bootstrap";
        HubbleApplication.AppConfig.putString("string_BootStrap_ServerUrl", bootstrap);
        HubbleApplication.AppConfig.putString("string_BabyFactsUrl", server.url() + "/baby-facts/babyfacts.json");
        Util.getBootStrapURL(HubbleApplication.AppContext, bootstrap);
        waitFor(() -> server.url().equals(Config.getApiServerUrl()));
        return server;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Loop.until(condition);
    }

    /** The texts of the shown text views under root, in order. */
    public static void texts(View root, List<String> out) {
        if (root.getVisibility() != View.VISIBLE) return;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
