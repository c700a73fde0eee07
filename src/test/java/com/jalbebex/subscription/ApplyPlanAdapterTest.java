/*
 * Tests ApplyPlanAdapter, a list of cameras with one switch each for putting the user's plan on
 * that camera, against a tier whose four slots are all in use. The adapter gets cameras that Gson
 * parses from the server's JSON shape, and it reports the slots left through a callback that the
 * test records. Flipping switches shows a refused add, a freed slot, and the resulting lists of
 * cameras to subscribe and unsubscribe.
 */
package com.jalbebex.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import base.hubble.subscriptions.DeviceSubscription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Applying the user's plan to cameras: a tier holds only so many cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplyPlanAdapterTest {

    /**
     * Holds each value the adapter reports through its slots-left callback, in order; the last
     * entry is the current count.
     */
    private final List<Integer> slotsLeft = new ArrayList<>();

    /** Five cameras as the server lists them: four already on hubble-tier1 (4 cameras at most). */
    private ApplyPlanAdapter adapter() {
        String json = "[{\"name\":\"Nursery\",\"registration_id\":\"r1\",\"plan_id\":\"hubble-tier1\"},"
                + "{\"name\":\"Hall\",\"registration_id\":\"r2\",\"plan_id\":\"hubble-tier1\"},"
                + "{\"name\":\"Garden\",\"registration_id\":\"r3\",\"plan_id\":\"hubble-tier1\"},"
                + "{\"name\":\"Kitchen\",\"registration_id\":\"r4\",\"plan_id\":\"hubble-tier1\"},"
                + "{\"name\":\"Porch\",\"registration_id\":\"r5\",\"plan_id\":null}]";
        // The anonymous TypeToken subclass keeps the generic List<DeviceSubscription> type for
        // Gson, which a plain class literal would lose.
        List<DeviceSubscription> devices = new Gson().fromJson(json, new TypeToken<List<DeviceSubscription>>() {}.getType());
        ApplyPlanAdapter adapter = new ApplyPlanAdapter(RuntimeEnvironment.getApplication(), slotsLeft::add);
        adapter.setUserPlan("hubble-tier1");
        adapter.setDevices(devices);
        return adapter;
    }

    private Switch row(ApplyPlanAdapter adapter, int position) {
        // convertView is null, so each call builds a new row. That is why the porch switch is
        // fetched again after the adapter's state has changed.
        return (Switch) adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.switch_state);
    }

    @Test
    public void aFullPlanTakesNoMoreCamerasUntilOneIsTakenOff() {
        ApplyPlanAdapter adapter = adapter();
        Switch porch = row(adapter, 4);
        assertFalse(porch.isChecked());

        // Worked count: 4 slots minus the 4 cameras already on the tier leaves 0, so the check is
        // undone and the no-slot dialog is shown.
        porch.setChecked(true);
        assertFalse("the switch goes back: no slot left", porch.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_remain_no_slot),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The refused switch adds nothing to the cameras to subscribe.
        assertTrue(adapter.getSubscribedDevices().isEmpty());

        Switch nursery = row(adapter, 0);
        assertTrue(nursery.isChecked());
        nursery.setChecked(false);
        // Taking Nursery off frees one slot, since 4 - 3 = 1.
        assertEquals(Integer.valueOf(1), slotsLeft.get(slotsLeft.size() - 1));
        porch = row(adapter, 4);
        porch.setChecked(true);
        assertTrue(porch.isChecked());
        // Porch then takes that slot, which brings the count back to 0. The change lists hold only
        // the cameras whose state moved: r5 on and r1 off.
        assertEquals(Integer.valueOf(0), slotsLeft.get(slotsLeft.size() - 1));
        assertEquals(List.of("r5"), adapter.getSubscribedDevices());
        assertEquals(List.of("r1"), adapter.getUnsubscribedDevices());
    }
}
