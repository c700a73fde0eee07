/*
 * Checks that switching baby content off on the baby services screen updates both the UserProperty
 * singleton and the shared preference under baby_content_enable_disable_key; the property is set
 * to true before the activity is built so the switch starts on.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.jalbebex.cache.UserProperty;
import com.jalbebex.util.SharedPrefUtil;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The baby services screen: turning the content feed off is kept. */
@RunWith(RobolectricTestRunner.class)
public class BabyServiceSettingsActivityTest {

    @Test
    public void turningBabyContentOffIsKept() {
        UserProperty.getInstance().setBabyContentEnabled(true);
        BabyServiceSettingsActivity activity = Robolectric.buildActivity(BabyServiceSettingsActivity.class).setup().get();
        // Idling the main looper lets posted work finish so the switch shows the property's value.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat content = activity.findViewById(R.id.baby_content_enable_button);
        assertEquals(true, content.isChecked());

        content.performClick();

        assertEquals(false, UserProperty.getInstance().isBabyContentEnabled());
        // The preference is read with a default of true, so false here must have been written.
        assertEquals(false, SharedPrefUtil.getInstance().getBoolean("baby_content_enable_disable_key", true));
    }
}
