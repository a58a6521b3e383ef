/*
 * Finds the vsync thread's looper among Robolectric's loopers and steps it by hand to check what
 * the native runtime records per frame: the frame count, the last counter and the last frame time.
 * It also checks that pausing ends that thread, that resuming starts a new one and that destroy
 * shuts the feed down. vsyncLooper matches the thread by name and skips dead threads, so after a
 * pause and resume it returns the new thread and not the ended one.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.runtime.NativeRuntime;

/**
 * The vsync feed to native runs while the VR activity is resumed. The vsync thread is held and
 * stepped one frame at a time; Robolectric's display moves the looper's test clock 15 ms a frame.
 */
@RunWith(RobolectricTestRunner.class)
public class VRDispVsyncTest {

    private static Looper vsyncLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("WaveVsync") && looper.getThread().isAlive()) {
                return looper;
            }
        }
        // Fails the test when no live thread with that name exists.
        throw new AssertionError("no vsync thread");
    }

    @Test
    public void vsyncFeedRunsWhileResumed() throws Exception {
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        // The rate handed to native is 60 Hz, within half a hertz.
        assertEquals(60f, NativeRuntime.getVsyncRefreshRate(), 0.5f);
        Looper vsync = vsyncLooper();
        // Native holds the id of the same thread that the looper runs on.
        assertEquals(vsync.getThread().getId(), NativeRuntime.getVsyncThreadId());

        // Each frame: its time and a counter that counts the frames
        shadowOf(vsync).pause();
        long count = NativeRuntime.getVsyncCount();
        double time = NativeRuntime.getLastVsyncTime();
        for (int i = 0; i < 3; i++) {
            // Each task on the paused vsync looper delivers one frame to native.
            shadowOf(vsync).runOneTask();
        }
        assertEquals(count + 3, NativeRuntime.getVsyncCount());
        assertEquals(count + 3, NativeRuntime.getLastVsyncCounter());
        // 15 ms a frame in nanoseconds: three frames move the last time by 45,000,000.
        assertEquals(time + 3 * 15_000_000, NativeRuntime.getLastVsyncTime(), 0);
        shadowOf(vsync).unPause();

        // Paused: the vsync thread ends, and the clock moves on without frames
        controller.pause();
        // join waits until the vsync thread has ended, so the count read next can no longer
        // change.
        vsync.getThread().join();
        long paused = NativeRuntime.getVsyncCount();
        // A full second of clock passes on the main looper with no frame reaching native.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, NativeRuntime.getVsyncCount());

        controller.resume();
        // Resuming starts a new thread, so its looper is looked up again.
        vsync = vsyncLooper();
        shadowOf(vsync).pause();
        long resumed = NativeRuntime.getVsyncCount();
        shadowOf(vsync).runOneTask();
        assertEquals(resumed + 1, NativeRuntime.getVsyncCount());
        shadowOf(vsync).unPause();
        controller.pause().stop().destroy();
        // Destroy leaves native in its shutdown state for vsync.
        assertTrue(NativeRuntime.isVsyncShutdown());
    }
}
