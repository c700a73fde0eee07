/*
 * Shows the plan advertisement dialog with a remote plan status and checks its button. Status "0"
 * shows an "interested" label, and clicking it opens a thank-you alert and records bss_interested.
 * Status "1" shows "buy now", and clicking it starts ManagePlanActivity and records bss_view. The
 * show helper writes both remote config keys before the dialog reads them.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbebex.analytics.HubbleAnalyticsManager;
import com.jalbebex.subscription.ManagePlanActivity;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plan advertisement: what its button says and does follows the remote plan status. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDialogTest {

    /**
     * Writes the status and analytics name, shows the dialog under the tag "ad" and returns its
     * button.
     */
    private Button show(AppCompatActivity host, String planStatus) {
        host.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("advertisement_plan_status", planStatus)
                .putString("advertisement_analytics_name", "bss").commit();
        AdvertisementDialog.newInstance().show(host.getSupportFragmentManager(), "ad");
        // The fragment transaction is posted. Idling commits it, so findFragmentByTag and
        // getDialog return non-null.
        shadowOf(Looper.getMainLooper()).idle();
        AdvertisementDialog dialog = (AdvertisementDialog) host.getSupportFragmentManager().findFragmentByTag("ad");
        return dialog.getDialog().findViewById(R.id.advertiment_button);
    }

    @Test
    public void interestIsRecordedAndThanked() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Button button = show(host, "0");
        assertEquals(host.getString(R.string.bss_intersted), button.getText().toString());

        button.performClick();
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(thanks);
        assertTrue(thanks.isShowing());
        // The recorded content type joins the analytics name "bss" with the action.
        assertTrue(HubbleAnalyticsManager.getInstance(host).getRecordedEvents().toString().contains("content_type=bss_interested"));
    }

    @Test
    public void buyNowOpensThePlans() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Button button = show(host, "1");
        assertEquals(host.getString(R.string.buy_now), button.getText().toString());

        button.performClick();
        // The next started activity is the one the button launched.
        assertEquals(ManagePlanActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HubbleAnalyticsManager.getInstance(host).getRecordedEvents().toString().contains("content_type=bss_view"));
    }
}
