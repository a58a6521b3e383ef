/*
 * Drives VRViewportWorker with touch points the way an app feeds it touch events, runs one pass,
 * and reads back the offset the worker handed to the native runtime stub. The Robolectric
 * qualifiers give a 320x480 display, so expected offsets are pixel distances from the centre (160,
 * 240) divided by 320 and 480. Each assertion checks the offset set by the run() just before it.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PointF;
import android.view.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.runtime.NativeRuntime;

/** Touch panning as a VR app drives it from its touch events (display 320x480). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class VRViewportWorkerTest {
    private VRViewportWorker mWorker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        mWorker = new VRViewportWorker(display, false);
        // Guards the divisor used below: if the qualifier did not give a 320-pixel width, the
        // expected fractions would be wrong, not the worker.
        assertEquals(320, display.getWidth());
    }

    private float[] offset() {
        // The stub keeps the last arguments of setViewportOffset under that name; index 0 is x and
        // index 1 the y the worker already negated.
        Object[] kept = NativeRuntime.getAttribute("setViewportOffset");
        return new float[] {(Float) kept[0], (Float) kept[1]};
    }

    private static PointF[] touch(float x, float y) {
        // Only the first point carries the position; the second is left at the origin.
        return new PointF[] {new PointF(x, y), new PointF()};
    }

    @Test
    public void dragPansByDisplaySizeAndClamps() {
        int height = 480;
        // (180, 288) is 20 px right of and 48 px below the centre: 20/320 = 0.0625 and 48/480 =
        // 0.1, which arrives as -0.1.
        mWorker.addTouchPoint(0, touch(180, 288));
        mWorker.run();
        // Offset from the centre as a fraction of width and height; y goes to native negated
        assertArrayEquals(new float[] {20f / 320, -48f / height}, offset(), 1e-5f);

        mWorker.setMovePoint(0, 190, 312);
        mWorker.run();
        // The vertical drag is a fraction of the height, as in the two-finger path
        assertArrayEquals(new float[] {30f / 320, -(48f + 24f) / height}, offset(), 1e-5f);

        // 470 is 230 px below the centre, 230/480 ≈ 0.48, which the worker clamps to 0.2 in
        // magnitude, so y arrives as -0.2 while x keeps its 30/320.
        mWorker.setMovePoint(0, 190, 470);
        mWorker.run();
        assertArrayEquals(new float[] {30f / 320, -0.2f}, offset(), 1e-5f);

        // Outside the centre strip the view snaps back
        mWorker.setMovePoint(0, 20, 300);
        // x = 20 is 140 px left of the centre, and the offset goes to zero on both axes, not just
        // on x.
        mWorker.run();
        assertArrayEquals(new float[] {0f, 0f}, offset(), 1e-5f);
    }

    @Test
    public void twoFingersPanByTheirMidpoint() {
        // Set before any touch, so the first run with two fingers already uses the compensated
        // reference.
        mWorker.setYCompensation(0.1f);
        mWorker.addTouchPoint(0, touch(150, 300));
        mWorker.addTouchPoint(1, touch(190, 320));
        mWorker.run();
        // Midpoint (170, 310) against the centre moved down by 0.1 of the height (240 + 48)
        assertArrayEquals(new float[] {10f / 320, -(310f - 288f) / 480}, offset(), 1e-5f);

        // Finger 1 at (300, 320) puts the midpoint at (225, 310), 65 px right of the centre, and
        // the offset returns to zero as it does for a one-finger drag outside the strip.
        mWorker.setMovePoint(1, 300, 320);
        mWorker.run();
        assertArrayEquals(new float[] {0f, 0f}, offset(), 1e-5f);
    }
}
