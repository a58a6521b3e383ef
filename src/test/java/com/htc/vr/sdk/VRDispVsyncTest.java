package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.runtime.NativeRuntime;

/** The vsync feed to native runs while the VR activity is resumed. */
@RunWith(RobolectricTestRunner.class)
public class VRDispVsyncTest {

    private static long awaitVsyncs(long count) throws InterruptedException {
        // The vsync thread runs on its own (Robolectric's display ticks for it)
        for (int i = 0; i < 300 && NativeRuntime.getVsyncCount() < count; i++) {
            Thread.sleep(10);
        }
        return NativeRuntime.getVsyncCount();
    }

    @Test
    public void vsyncFeedRunsWhileResumed() throws Exception {
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        assertEquals(60f, NativeRuntime.getVsyncRefreshRate(), 0.5f);
        assertTrue(NativeRuntime.getVsyncThreadId() > 0);
        assertTrue(awaitVsyncs(3) >= 3);
        // Each frame: its time and a counter that counts the frames
        assertEquals(NativeRuntime.getVsyncCount(), NativeRuntime.getLastVsyncCounter(), 1);
        assertTrue(NativeRuntime.getLastVsyncTime() > 0);

        controller.pause();
        long paused = awaitVsyncs(Long.MAX_VALUE);
        assertEquals(paused, awaitVsyncs(Long.MAX_VALUE));

        controller.resume();
        assertTrue(awaitVsyncs(paused + 3) >= paused + 3);
        controller.pause().stop().destroy();
        assertTrue(NativeRuntime.isVsyncShutdown());
    }
}
