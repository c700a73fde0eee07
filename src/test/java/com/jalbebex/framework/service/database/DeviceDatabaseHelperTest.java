/*
 * Generates sample scale readings on the phone, then checks that daily weight averages come back
 * under the key stored as the portal token.
 */
package com.jalbebex.framework.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbebex.HubbleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sample scale readings generated on the phone and averaged per day for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseHelperTest {

    @Test
    public void generatedSampleReadingsAreAveragedForTheSignedInUser() {
        // The same key is passed to the averaging query below.
        HubbleApplication.AppConfig.putString("string_PortalToken", "key-of-mum");
        DeviceDatabaseHelper helper = new DeviceDatabaseHelper();
        assertTrue(helper.generateRandomScaleData("scale-1"));
        // Ten daily averages for the weight event of scale-1.
        assertEquals(10, helper.getEventsDailyAvg("scale-1", "weight", "1", "key-of-mum").size());
    }
}
