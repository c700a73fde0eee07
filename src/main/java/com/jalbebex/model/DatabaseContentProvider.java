/*
 * Supplies ActiveAndroid with its database configuration by extending the library's
 * ContentProvider, so the setup runs when Android creates this provider. getConfiguration names
 * each persisted model class one by one instead of leaving the library to find them. The list
 * includes UserPlan, the table that the subscription repository clears and refills.
 */
package com.jalbebex.model;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayEventSummary;
import base.hubble.database.ActivityDayTimeLineData;
import base.hubble.database.ActivityWeekEventAggregate;
import base.hubble.database.Attributes;
import base.hubble.database.AverageData;
import base.hubble.database.CryAddOnDetails;
import base.hubble.database.DeviceAttributes;
import base.hubble.database.DeviceEnvironment;
import base.hubble.database.DeviceEvent;
import base.hubble.database.DeviceEventDate;
import base.hubble.database.DeviceEventGeneralData;
import base.hubble.database.DeviceLocation;
import base.hubble.database.DeviceModelCapability;
import base.hubble.database.DeviceZenviVio;
import base.hubble.database.DeviceP2pCredentials;
import base.hubble.database.DeviceProfile;
import base.hubble.database.DeviceStatus;
import base.hubble.database.DeviceStatusDetail;
import base.hubble.database.FreeTrial;
import base.hubble.database.GeneralData;
import base.hubble.database.MediaDetail;
import base.hubble.database.Notification;
import base.hubble.database.TimelineEvent;
import base.hubble.database.UserPlan;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.jalbebex.bta.SyncEventInfo;
import com.jalbebex.bta.SyncInfo;
import com.jalbebex.subscription.SubscriptionDetailInfo;

public class DatabaseContentProvider extends ContentProvider {

    /**
     * Called by the base provider during its own setup. The builder gets its context from the
     * provider, so no Activity or Application reference is needed.
     */
    @Override
    protected Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());
        // addModelClasses and addModelClass both add classes to the builder; the varargs form is
        // used here with one class at a time, and the two styles can be mixed.
        builder.addModelClasses(DeviceLocation.class);
        builder.addModelClasses(DeviceStatus.class);
        builder.addModelClasses(DeviceEnvironment.class);
        builder.addModelClasses(DeviceStatusDetail.class);
        builder.addModelClasses(DeviceZenviVio.class);
        builder.addModelClasses(DeviceP2pCredentials.class);
        builder.addModelClasses(DeviceProfile.class);
        builder.addModelClasses(FreeTrial.class);
        builder.addModelClasses(Notification.class);
        builder.addModelClasses(Attributes.class);
        builder.addModelClasses(DeviceEvent.class);
        builder.addModelClasses(DeviceEventGeneralData.class);
        builder.addModelClasses(DeviceEventDate.class);
        builder.addModelClass(TimelineEvent.class);
        builder.addModelClass(GeneralData.class);
        builder.addModelClass(AverageData.class);
        builder.addModelClass(SyncInfo.class);
        builder.addModelClass(MediaDetail.class);
        builder.addModelClass(ActivityDayEventAggregate.class);
        builder.addModelClass(ActivityDayEventSummary.class);
        builder.addModelClass(ActivityWeekEventAggregate.class);
        builder.addModelClass(SyncEventInfo.class);
        builder.addModelClass(SubscriptionDetailInfo.class);
        builder.addModelClass(DeviceModelCapability.class);
        // Registers the UserPlan model that SubscriptionRepository deletes and saves after each
        // subscription reply.
        builder.addModelClass(UserPlan.class);
        builder.addModelClass(ActivityDayTimeLineData.class);
        builder.addModelClass(DeviceAttributes.class);
        builder.addModelClass(CryAddOnDetails.class);
        // Returns the finished configuration, which carries only the model classes added above.
        return builder.create();
    }
}
