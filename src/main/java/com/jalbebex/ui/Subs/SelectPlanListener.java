/*
 * Callback from SelectPlanAdapter for plan-duration taps, given in months, and FamCam offer
 * checkbox changes.
 */
package com.jalbebex.ui.Subs;

public interface SelectPlanListener {
    void onPlanDurationSelected(int duration);
    void onOfferPlanChanged(Boolean isChecked);
}
