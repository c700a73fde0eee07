/*
 * Robolectric tests of the ruler value picker. The `ruler` helper places a fresh picker in a
 * set-up activity and gives it a type and a range. It also installs a listener that copies each
 * final value into `settled` and each in-drag value into `moving`, and every assertion reads one
 * of those two fields. One test sets values directly and checks how they snap and clamp. The other
 * feeds raw touch events through `onTouchEvent` and checks the reported values.
 */
package com.jalbebex.norlera.rulerpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ruler keeps its value on its unit's steps within min and max, and reports each change. */
@RunWith(RobolectricTestRunner.class)
public class RulerValuePickerTest {
    /**
     * Both fields start at -1, so a callback that never fires leaves -1 and fails the assertion.
     * Both rulers built in one test write into the same pair.
     */
    private float settled = -1;
    private float moving = -1;

    private RulerValuePicker ruler(RulerValuePicker.RulerType type, float min, float max) {
        RulerValuePicker ruler = new RulerValuePicker(RuntimeEnvironment.getApplication());
        // The ruler becomes the content view of a fully set-up activity, so it is attached to a
        // window before its type and range are set.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ruler);
        ruler.setRulerType(type);
        ruler.setMinMaxValue(min, max);
        ruler.setValuePickerListener(new RulerValuePickerListener() {
            @Override public void onValueChange(float value) { settled = value; }
            @Override public void onIntermediateValueChange(float value) { moving = value; }
        });
        return ruler;
    }

    @Test
    public void selectedValuesSnapToStepsWithinTheRange() {
        RulerValuePicker ml = ruler(RulerValuePicker.RulerType.ML, 0, 320);
        ml.selectValue(123);
        // Idling the main looper runs work posted by `selectValue`, so `settled` holds the
        // reported value before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125f, settled, 0);
        ml.selectValue(400);
        shadowOf(Looper.getMainLooper()).idle();
        // 400 lies above the max of 320, so the value is clamped to the max.
        assertEquals(320f, settled, 0);
        RulerValuePicker cm = ruler(RulerValuePicker.RulerType.CM, 0, 60);
        cm.selectValue(50.04);
        // On the CM ruler, 50.04 reads back as 50 straight from `getCurrentValue`, with no looper
        // idle needed.
        assertEquals(50f, cm.getCurrentValue(), 0);
    }

    @Test
    public void draggingLeftRaisesTheValueAndReleaseSettlesIt() {
        RulerValuePicker oz = ruler(RulerValuePicker.RulerType.OZ, 0, 11);
        oz.selectValue(2);
        // One tick is 8 dp in pixels. Moving the finger left by 10 ticks, from x=100 to 100 −
        // 80·density, is expected to raise the OZ value from 2 to 3, which is 0.1 per tick.
        float tick = 8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        oz.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        oz.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 - 10 * tick, 10, 0));
        assertEquals(3f, moving, 0.001);
        oz.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 - 10 * tick, 10, 0));
        assertEquals(3f, settled, 0.001);
    }
}
