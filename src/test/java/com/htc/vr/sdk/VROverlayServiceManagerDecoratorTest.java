/*
 * Checks, through the overlay manager the VR service provides, how VRActivity's overlay connector
 * registers itself, serves overlay requests from the registered callback, drives the gaze ring and
 * loading frames in native, and forwards pause and destroy. The context id is the activity's
 * identity hash, which native uses to key each activity's overlays and bitmaps. The last test
 * covers only ImageSlider's asset loading.
 */
package com.htc.vr.sdk;

import static com.htc.vr.sdk.VRActivityTest.idleFor;
import static com.htc.vr.sdk.VRActivityTest.startRendering;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.VROverlayError;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.overlay.OverlayServiceManager;
import stubs.runtime.NativeRuntime;

/** The VR activity's side of overlays, as the VR server's overlay manager and the runtime drive it. */
@RunWith(RobolectricTestRunner.class)
public class VROverlayServiceManagerDecoratorTest {

    @Test
    public void activityOffersItsOverlaysToTheManager() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        // Native keys overlays and bitmaps by this identity hash of the activity.
        int contextId = System.identityHashCode(controller.get());
        VROverlayServiceManagerDecorator connector =
                (VROverlayServiceManagerDecorator) ((VRPlatform) controller.get().mVR.mVRPlatform).mConnector;
        OverlayServiceManager manager = OverlayServiceManager.sInstance;
        assertEquals("3.1.1", manager.getRegisteredVersion());
        assertTrue(manager.isClientReady());
        IVROverlayActivityCallback callback = manager.getRegisteredCallback();
        // Render-ready follows resumed: the status the activity reports is no longer resumed
        assertTrue(connector.isRenderReady());
        // The callback reports the activity as not resumed, even though the connector is
        // render-ready.
        assertFalse(callback.isActivityResumed());

        // Native overlays on request
        int id = callback.genOverlay(2);
        assertEquals(VROverlayError.None, callback.showOverlay(id));
        assertTrue(callback.isOverlayShow(id));
        assertEquals(VROverlayError.None, callback.setBlendOverlayColor(id, 0.2f, 0.4f, 0.6f));
        assertArrayEquals(new float[] {0.2f, 0.4f, 0.6f}, callback.getBlendOverlayColor(id), 1e-6f);
        assertEquals(VROverlayError.None, callback.delOverlay(id));
        assertTrue(NativeRuntime.getOverlayIds(contextId).isEmpty());
        // Once deleted, the id is gone from native, so showing it again returns
        // OverlayUnavailable.
        assertEquals(VROverlayError.OverlayUnavailable, callback.showOverlay(id));

        // The gaze ring: one frame of gaze_layout per percent, frame 0 first
        assertEquals(101, VROverlayServiceManagerDecorator.mGazeAnimation.size());
        // assertSame checks that native holds the frame 0 bitmap object itself, not a copy of it.
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(0), NativeRuntime.getGazeBitmap(contextId));
        callback.setGazePercentage(50);
        // A percentage of 50 selects frame 50 of the 101 frames (0 to 100).
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(50), NativeRuntime.getGazeBitmap(contextId));

        // Tracking lost: the OEM's loading frames play until tracking is back. The slider draws a
        // frame per main-thread task and posts the next at once, so the test runs it task by task.
        int frames = NativeRuntime.getLoadingFrames(contextId);
        // Display frames come on their own again, so no task waits behind a pending traversal
        ShadowChoreographer.setPaused(false);
        // One 16 ms frame flushes what was pending before the slider starts.
        idleFor(16);
        connector.onHMDLostTracking(true);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Ten tasks must draw more than five frames, which shows that each frame posts the next at
        // once.
        assertTrue(NativeRuntime.getLoadingFrames(contextId) > frames + 5);
        assertTrue(VRBaseServiceConnector.mLoadingAnimation.contains(NativeRuntime.getLoadingBitmap(contextId)));
        connector.onHMDLostTracking(false);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // After tracking returns and ten more tasks run, the frame count must stay the same
        // through 200 ms.
        int stopped = NativeRuntime.getLoadingFrames(contextId);
        idleFor(200);
        assertEquals(stopped, NativeRuntime.getLoadingFrames(contextId));

        controller.pause();
        // Pause and destroy reach the manager as named events.
        assertTrue(manager.getEvents().contains("onVROverlayPause"));
        controller.stop().destroy();
        assertTrue(manager.getEvents().contains("onVROverlayDestroy"));
        assertTrue(callback.isActivityDestroyed());
        // After destroy, the callback refuses new overlays and returns -1.
        assertEquals(-1, callback.genOverlay(2));
    }

    @Test
    public void callbackIsRegisteredAgainAfterTheManagerReconnects() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        VROverlayServiceManagerDecorator connector =
                (VROverlayServiceManagerDecorator) ((VRPlatform) controller.get().mVR.mVRPlatform).mConnector;
        OverlayServiceManager manager = OverlayServiceManager.sInstance;
        IVROverlayActivityCallback callback = manager.getRegisteredCallback();
        assertNotNull(callback);

        // The overlay manager's process goes away and the connection binds it again
        connector.mConnection.onServiceDisconnected(OverlayServiceManager.COMPONENT);
        connector.mConnection.onServiceConnected(OverlayServiceManager.COMPONENT, manager);
        controller.pause().resume();
        // The runtime renders the resumed activity again
        connector.onVROverlayResume();
        idleFor(100);
        // The callback registered after the reconnect is the same object as before.
        assertSame(callback, manager.getRegisteredCallback());
        controller.pause().stop().destroy();
    }

    @Test
    public void loadingFramesFromAssetsCloseTheirStreams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageSlider slider = new ImageSlider(context, 1, 80, "wavevr/legacy/vr_device_mirror_", "");
        // The asset manager counts itself and each stream still open on it
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        // Baseline count before loading, with the streams already open on the asset manager.
        int open = refs.getInt(context.getAssets());
        slider.getBitmapFromAsset("wavevr/legacy/vr_device_mirror_32");
        // An unchanged count means the stream opened for the frame was closed again.
        assertEquals(open, refs.getInt(context.getAssets()));
    }
}
