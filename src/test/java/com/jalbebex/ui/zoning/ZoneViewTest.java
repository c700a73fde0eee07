/*
 * Checks the motion zone in two steps: ZoneView turns touch drags into screen corners, and
 * ZoneCalculator scales those corners from the 1080 by 720 picture to a 1280 by 720 camera frame
 * and back. The expected numbers come from plain scaling with the fraction dropped, so a round
 * trip can lose a pixel.
 */
package com.jalbebex.ui.zoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A motion zone dragged on the camera picture and carried over into the camera's resolution. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void draggedZoneIsTransformedToCameraResolution() {
        ZoneView view = new ZoneView(RuntimeEnvironment.getApplication());
        view.init(100, 100, 300, 200, 1080, 720);

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 200));
        // A drag moves the zone under the finger, step by step, as long as it stays near the zone.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 900, 700));
        for (int i = 1; i <= 4; i++) {
            view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250 + 75 * i, 200 + 50 * i));
        }
        Point[] coords = view.getStartEndCoords();
        // The four steps add up to 300 across and 200 down, and the corners end exactly that far
        // from 100,100 and 400,300, so the jump to 900,700 left no trace.
        assertEquals(new Point(400, 300), coords[0]);
        assertEquals(new Point(700, 500), coords[1]);

        Zone zone = new ZoneCalculator(1080, 720, 1280, 720).zoneTransformation(coords);
        // x scales by 1280/1080: 400 gives 474.07 and 700 gives 829.63, kept as 474 and 829. y
        // keeps its values because both heights are 720, which gives a height of 500 - 300 = 200.
        assertEquals(new Point(474, 300), zone.getStartPoint());
        assertEquals(829 - 474, zone.getZoneWidth());
        assertEquals(200, zone.getZoneHeight());

        // Back on the screen, the corners come out where they were drawn.
        Zone shown = new ZoneCalculator(1080, 720, 1280, 720)
                .inverseZoneTransformation(zone.getStartPoint(), zone.getZoneWidth(), zone.getZoneHeight());
        // 474 × 1080 / 1280 = 399.9, cut to 399, one less than the drawn 400.
        assertEquals(new Point(399, 300), shown.getStartPoint());
    }

    @Test
    public void calculatorRefusesIncompleteInput() {
        ZoneCalculator calculator = new ZoneCalculator(1080, 720, 1280, 720);
        assertNull(calculator.zoneTransformation(new Point[]{new Point(1, 1)}));
        assertNull(new ZoneCalculator(0, 720, 1280, 720).zoneTransformation(new Point[]{new Point(1, 1), new Point(5, 5)}));
        assertNull(calculator.inverseZoneTransformation(null, 10, 10));
    }
}
