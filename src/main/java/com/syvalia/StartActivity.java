/*
 * Chooses the first screen from whether an auth token is stored: the main screen if one is
 * present, else the launch screen. Any extras passed to it are handed on, and then it closes
 * itself.
 */
package com.syvalia;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.HubbleStartActivity;
import com.obbefen.registration.LaunchScreenActivity;

/**
 * The launcher: opens the main screen for a signed-in user, else the launch screen.
 */
public class StartActivity extends HubbleStartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty string counts as no token, because TextUtils.isEmpty is true for both null and
        // "".
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        Intent next = TextUtils.isEmpty(token)
                ? new Intent(this, LaunchScreenActivity.class)
                : Intent.makeMainActivity(new ComponentName(this, MainActivity.class));
        // Copies the launching intent's extras so whatever started the app reaches the screen that
        // handles it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        // Finishing here keeps Back from returning to this routing screen.
        finish();
    }
}
