/*
 * Checks that calling quit on a CustomizeHandler built with no arguments leaves the main looper
 * running: a runnable posted afterwards through runOnThreadAsync still runs once Robolectric's
 * paused main looper is idled.
 */
package com.htc.vr.sdk.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizeHandlerTest {

    @Test
    public void quitOnTheMainLooperLeavesItRunning() {
        CustomizeHandler handler = new CustomizeHandler();
        handler.quit();
        final boolean[] ran = {false};
        handler.runOnThreadAsync(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
