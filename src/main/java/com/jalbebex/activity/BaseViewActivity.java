/*
 * Base activity that draws edge to edge from onCreate with dark system bar icons and offers
 * helpers that fit views and the status bar to the system insets. applyDisplayCutout pads one
 * given view by the system bar and cutout insets. Each status bar method paints one color: on API
 * 35 and up it installs a decor view inset listener that sets the background and bottom padding,
 * and below that it sets the window status bar color. Each call replaces the decor listener set by
 * any other of these methods.
 */
package com.jalbebex.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jalbebex.ui.KeyGuardActivity;

public class BaseViewActivity extends KeyGuardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses get edge to edge by default and can override enableEdgeToEdge to change or
        // drop it.
        enableEdgeToEdge();

    }

    protected void enableEdgeToEdge() {
        EdgeToEdge.enable(this);
        // Light appearance means dark icons, which suit light bar backgrounds.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This API exists only from Android Q; turning off the contrast scrim lets content
            // show through a transparent navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * Does nothing for a null view; otherwise each side's padding becomes the union of the system
     * bar and cutout insets on that side.
     */
    protected void applyDisplayCutout(View rootView) {
        if (rootView == null) return;
        Log.e("applyDisplayCutout", "applyDisplayCutout called");
        // Because the listener consumes the insets, views below rootView receive none and must not
        // rely on them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Get insets for status bars (status bar, display cutouts) and navigation bars
            Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // Apply the insets as padding to the view
            v.setPadding(systemBarsAndCutout.left, systemBarsAndCutout.top, systemBarsAndCutout.right, systemBarsAndCutout.bottom);

            // Consume the insets so they are not passed on
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public void applyStatusBarColor() {
        Window window = this.getWindow();
        // On API 35 and up the color is painted on the decor view behind the transparent status
        // bar instead of being set on the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    android.graphics.Insets insetCompat = insets.getInsets(WindowInsets.Type.statusBars());
                    // Apply the insets as padding to the view
                    v.setBackgroundColor(getResources().getColor(com.syvalia.R.color.color_blue));
                    // Replaces all decor padding: left, top and right become 0 and only the bottom
                    // takes the status bar inset.
                    v.setPadding(0, 0, 0, insetCompat.bottom);
                    // Returned unconsumed so child views still receive the insets.
                    return insets;
                }
            });
        } else {
            // The system paints the bar color only with this flag set and translucent status
            // cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(com.syvalia.R.color.color_blue));
        }
    }

    /**
     * Same scheme as applyStatusBarColor, with the toolbar color.
     */
    public void applyStatusBarToolBarColor() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    android.graphics.Insets insetCompat = insets.getInsets(WindowInsets.Type.statusBars());
                    // Apply the insets as padding to the view
                    v.setBackgroundColor(getResources().getColor(com.syvalia.R.color.toolbar_color));
                    v.setPadding(0, 0, 0, insetCompat.bottom);
                    return insets;
                }
            });
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(com.syvalia.R.color.toolbar_color));
        }
    }

    /**
     * Same scheme as applyStatusBarColor, with the dark blue primary color.
     */
    public void applyStatusBarToolBarBluePrimaryColor() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    android.graphics.Insets insetCompat = insets.getInsets(WindowInsets.Type.statusBars());
                    // Apply the insets as padding to the view
                    v.setBackgroundColor(getResources().getColor(com.syvalia.R.color.colorBluePrimaryDark));
                    v.setPadding(0, 0, 0, insetCompat.bottom);
                    return insets;
                }
            });
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(com.syvalia.R.color.colorBluePrimaryDark));
        }
    }

    /**
     * Same scheme as applyStatusBarColor, with white.
     */
    public void disableStatusBarColor() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    android.graphics.Insets insetCompat = insets.getInsets(WindowInsets.Type.statusBars());
                    // Apply the insets as padding to the view
                    v.setBackgroundColor(getResources().getColor(com.syvalia.R.color.white));
                    v.setPadding(0, 0, 0, insetCompat.bottom);
                    return insets;
                }
            });
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(com.syvalia.R.color.white));
        }
    }
}
