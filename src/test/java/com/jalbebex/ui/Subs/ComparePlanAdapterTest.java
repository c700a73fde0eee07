/*
 * Builds three PlansSummaryDataItem rows, shows them in a RecyclerView through a
 * ComparePlanAdapter, and measures and lays the list out by hand so the adapter creates and binds
 * a holder for every row. It then fetches each holder by adapter position and checks its views.
 * The casts show which holder each row gets: the row with an empty value gets a feature holder,
 * and the rows with a value get value holders. The feature row's subtitle is checked before a tap
 * and again after a second layout pass.
 */
package com.jalbebex.ui.Subs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Comparing plans: a plan's value shows as text, an empty or "0" one as its icon; a feature opens on tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComparePlanAdapterTest {

    @Test
    public void valuesShowAsTextOrIconAndFeaturesOpenOnTap() {
        // Only the first row has a subtitle and an empty value, and it passes 0 where the other
        // two rows pass 20.
        List<PlansSummaryDataItem> items = new ArrayList<>();
        items.add(new PlansSummaryDataItem("", "Cloud recording", R.drawable.ic_plans_cloud_recording, "Videos kept in the cloud", 0, false));
        items.add(new PlansSummaryDataItem("10", "Cameras", R.drawable.ic_plans_check, null, 20, false));
        items.add(new PlansSummaryDataItem("0", "Smart zone", R.drawable.ic_plans_check, null, 20, false));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new ComparePlanAdapter(RuntimeEnvironment.getApplication(), items));
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        // The list needs a parent and a fixed size, and 2000 pixels of height leaves room for all
        // three rows. RecyclerView binds only rows that fit on screen, so a shorter list could
        // leave a holder null.
        root.addView(list, 480, 2000);
        // An explicit measure and layout run the adapter's create and bind calls at once. Without
        // them, findViewHolderForAdapterPosition finds nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        ComparePlanAdapter.ComparePlanValueViewHolder cameras = (ComparePlanAdapter.ComparePlanValueViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, cameras.value.getVisibility());
        assertEquals("10", cameras.value.getText().toString());
        // A value of "0" is handled like no value: the text view is GONE and the entitlement icon
        // shows in its place.
        ComparePlanAdapter.ComparePlanValueViewHolder zones = (ComparePlanAdapter.ComparePlanValueViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals(View.GONE, zones.value.getVisibility());
        assertEquals(View.VISIBLE, zones.entitlementImage.getVisibility());

        ComparePlanAdapter.ComparePlanFeatureViewHolder recording = (ComparePlanAdapter.ComparePlanFeatureViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, recording.subTitle.getVisibility());
        recording.itemView.performClick();
        // The tap changes the row's state, and a new measure and layout apply it. The holder is
        // fetched again because the rebind may have given the row a different holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        recording = (ComparePlanAdapter.ComparePlanFeatureViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, recording.subTitle.getVisibility());
        assertEquals("Videos kept in the cloud", recording.subTitle.getText().toString());
    }
}
