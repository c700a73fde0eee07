/*
 * Feeds a SelectPlanAdapter two store products parsed from JSON and binds each row directly
 * through onCreateViewHolder and onBindViewHolder, with no RecyclerView. It then checks the
 * duration and the price per period that each row shows. A listener appends every duration the
 * adapter reports on a row click to a list, so the test can tell which clicks report and which
 * stay silent.
 */
package com.jalbebex.ui.Subs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreProducts;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Picking a plan: each store product shows its duration and price from its first paid phase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectPlanAdapterTest {

    /**
     * Filled by the listener in click order, and expected to end as just [12].
     */
    private final List<Integer> durations = new ArrayList<>();

    /**
     * The parent is a bare FrameLayout and the view type is 1. The holder is never attached to a
     * list, so each call returns a new, separately bound holder.
     */
    private RecyclerView.ViewHolder bind(SelectPlanAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void rowsShowThePaidPhaseAndReportTheChosenDuration() throws Exception {
        List<SelectPlansAdapterData> rows = new ArrayList<>();
        // One offer with one phase: 99990000 micros is 99.99, billed P1Y. The adapter is expected
        // to show this as "12 months" and "$99.99/year".
        rows.add(new SelectPlansAdapterData(StoreProducts.product("{\"productId\":\"select_yearly\",\"subscriptionOfferDetails\":[{\"offerToken\":\"t1\","
                + "\"pricingPhases\":[{\"priceAmountMicros\":99990000,\"formattedPrice\":\"$99.99\",\"billingPeriod\":\"P1Y\"}]}]}"), 1));
        // Two offers: a paid P1M phase, and a second offer whose only phase costs 0 micros and is
        // billed P1W.
        rows.add(new SelectPlansAdapterData(StoreProducts.product("{\"productId\":\"select_monthly\",\"subscriptionOfferDetails\":[{\"offerToken\":\"t2\","
                + "\"pricingPhases\":[{\"priceAmountMicros\":9990000,\"formattedPrice\":\"$9.99\",\"billingPeriod\":\"P1M\"}]},"
                + "{\"offerToken\":\"t3\",\"pricingPhases\":[{\"priceAmountMicros\":0,\"formattedPrice\":\"Free\",\"billingPeriod\":\"P1W\"}]}]}"), 1));
        // Only durations are recorded, and onOfferPlanChanged is left empty.
        SelectPlanAdapter adapter = new SelectPlanAdapter(RuntimeEnvironment.getApplication(), "select", new SelectPlanListener() {
            @Override
            public void onPlanDurationSelected(int duration) {
                durations.add(duration);
            }

            @Override
            public void onOfferPlanChanged(Boolean isChecked) {
            }
        });
        // Must come before bind, which reads positions 0 and 1 from this list.
        adapter.setProductDetailList(rows);

        SelectPlanAdapter.PlanFeatureViewHolder yearly = (SelectPlanAdapter.PlanFeatureViewHolder) bind(adapter, 0);
        assertEquals("12 months", yearly.duration.getText().toString());
        assertEquals("$99.99/year", yearly.priceWithDuration.getText().toString());

        // The free first phase of the trial offer leaves the monthly row as its paid offer set it.
        SelectPlanAdapter.PlanFeatureViewHolder monthly = (SelectPlanAdapter.PlanFeatureViewHolder) bind(adapter, 1);
        assertEquals("1 month", monthly.duration.getText().toString());
        assertEquals("$9.99/month", monthly.priceWithDuration.getText().toString());

        // The monthly row starts checked: tapping it again reports nothing; the yearly row reports 12.
        monthly.itemView.performClick();
        yearly.itemView.performClick();
        assertEquals(List.of(12), durations);
    }
}
