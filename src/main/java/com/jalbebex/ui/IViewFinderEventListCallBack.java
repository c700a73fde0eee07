/*
 * Callback contract through which the view finder event list reports clicks, free trial and plan
 * results, and playback buffering to its host, and asks it for the launch reason and whether
 * streaming is local.
 */
package com.jalbebex.ui;

import com.jalbebex.devcomm.Device;
import com.jalbebex.util.SubscriptionUtil;

public interface IViewFinderEventListCallBack  {
    void onClick(int position);

    void onFreeTrialStatusUpdate(Device device, SubscriptionUtil.FREETRIAL subscription);

    void onCheckFreeTrialStatus(boolean isStreamingProtected);

    void onPlanApplied(Device mDevice, boolean isBillingAPIError);

    void onVideoPlay(boolean isBuffering);

    void launchCameraSettings();

    String getLaunchReason();

    boolean isStreamingViaLocal();

}
