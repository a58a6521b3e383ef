/*
 * Starts a rendering VRActivity for each test and reads back what the config connector passed to
 * native, through the last recorded arguments of each native setter. setUp must drain the
 * connector's handler looper after startRendering, because some settings are applied on that
 * thread and are recorded only once it has run. The later tests replace single service config
 * entries with putConfig and idle the main looper so that the change is applied before it is read.
 */
package com.htc.vr.sdk;

import static com.htc.vr.sdk.VRActivityTest.startRendering;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.runtime.NativeRuntime;
import stubs.server.VRService;

/** The OEM config (settings of the OEM config service, passed on by the VR server) reaches native. */
@RunWith(RobolectricTestRunner.class)
public class VRConfigServiceConnectorTest {
    /**
     * Created by startRendering in setUp and torn down in tearDown for every test.
     */
    private ActivityController<VRActivity> mController;

    @Before
    public void setUp() throws Exception {
        mController = startRendering();
        idleConfigThread();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy in order, so the activity's client is unregistered before the
        // next test starts.
        mController.pause().stop().destroy();
    }

    private void idleConfigThread() {
        // The cast to VRPlatform reaches mConfigServiceConnector. It holds for the platform chosen
        // here, since SVR is not enabled in these tests.
        VRPlatform platform = (VRPlatform) mController.get().mVR.mVRPlatform;
        // idle() runs everything queued so far on the connector's looper, including the native
        // calls it makes.
        shadowOf(platform.mConfigServiceConnector.mHandler.getLooper()).idle();
    }

    /**
     * Returns the first recorded argument of nativeMethod as whatever type the caller assigns it
     * to. Through erasure, a wrong type fails as a ClassCastException at the caller's assignment.
     */
    private static <T> T kept(String nativeMethod) {
        @SuppressWarnings("unchecked")
        T value = (T) NativeRuntime.getAttribute(nativeMethod)[0];
        return value;
    }

    @Test
    public void oemConfigReachesNative() {
        VRConfigServiceConnector.OverlayAttribute overlay = kept("nativeSetOverlayAttributeClass");
        assertEquals(1, overlay.mEnableLoading);
        // Colour channels are bytes scaled to 0..1, so 0x20 gives 32 / 255, about 0.1255.
        assertEquals(0x20 / 255f, overlay.mBlockBGColorR, 1e-5f);

        VRConfigServiceConnector.ControllerBeamAttribute beam = kept("nativeSetControllerBeamAttributeClass");
        assertEquals(4.0f, beam.mLength, 1e-5f);
        // The beam's end alpha byte 0x4D scales to 77 / 255, about 0.302.
        assertEquals(0x4D / 255f, beam.mEndColorA, 1e-5f);
        VRConfigServiceConnector.ControllerPointAttribute pointer = kept("nativeSetControllerPointAttributeClass");
        assertEquals(1.3f, pointer.mPointDistance, 1e-5f);
        VRConfigServiceConnector.ControllerArmModelAttribute arm = kept("nativeSetArmModel");
        assertEquals(-0.7f, arm.mHeadToElbowOffsetY, 1e-5f);
        assertEquals(60f, arm.mElbowPitchAngleMax, 1e-5f);
        // Only the second recorded argument of nativeSetControllerTranslation is checked.
        assertEquals(-0.25f, (Float) NativeRuntime.getAttribute("nativeSetControllerTranslation")[1], 1e-5f);

        VRConfigServiceConnector.PerformanceConfigAttribute performance = kept("nativeSetPerformanceAttribute");
        assertEquals("f0", performance.render_cpu_affinity_mask);
        VRConfigServiceConnector.StencilMeshConfigAttribute stencil = kept("nativeSetStencilMeshConfig");
        assertArrayEquals(new float[] {0.9f, 0.9f}, stencil.radius, 1e-5f);
        VRConfigServiceConnector.WatchDogConfig watchdog = kept("nativeSetWatchDogConfig");
        assertEquals(4000, watchdog.mUnityTimeoutMs);
        VRConfigServiceConnector.FoveationConfig foveation = kept("nativeSetFoveationConfig");
        assertTrue(foveation.is1stConfigPresent);
        // minimum is a double, hence the tighter double tolerance.
        assertEquals(0.25, foveation.minimum, 1e-9);

        assertEquals(0.075f, (Float) NativeRuntime.getAttribute("nativeSetNeckModelOffset")[0], 1e-5f);
        // T is inferred as Integer through the cast, which then unboxes to int.
        assertEquals(1, (int) (Integer) kept("nativeSetBatteryShowHidePolicy"));
        // Only the second argument of nativeSetBeamPolicy is checked.
        assertEquals(true, NativeRuntime.getAttribute("nativeSetBeamPolicy")[1]);
        assertEquals(true, kept("nativeSetBoundaryBlurConfig"));
        // Virtual wall and record indicator, set on the connector's thread
        assertEquals(0.3f, (Float) NativeRuntime.getAttribute("nativeCustomizeChaperone")[5], 1e-5f);
        assertEquals(-1.0f, (Float) NativeRuntime.getAttribute("nativeRecordBitmap")[4], 1e-5f);
        // Fade-out durations are looked up by index: 1 gives 500 ms and 2 gives 800 ms.
        assertEquals(500, VRPlatform.getFadeOutDuration(1));
        assertEquals(800, VRPlatform.getFadeOutDuration(2));
        // The loading animation frames
        assertEquals(2, VRBaseServiceConnector.mLoadingAnimation.size());
    }

    @Test
    public void rgbColoursAreOpaqueAndTheArmModelStillApplies() {
        // Replaces controller_property with colours written as #RRGGBB without an alpha byte, then
        // idles the main looper so that the change reaches the connector.
        VRService.get().putConfig("controller_property", "{\"beam\":{\"start_width\":0.002,\"end_width\":0.004,"
                + "\"length\":2.0,\"start_color\":\"#FF0000\",\"end_color\":\"#00FF00\"},"
                + "\"pointer\":{\"diameter\":0.02,\"distance\":1.0,\"color\":\"#0000FF\"},"
                + "\"arm\":{\"head_to_elbow_offset\":[0.1,-0.5,0.0],\"elbow_to_wrist_offset\":[0.0,0.0,-0.3],"
                + "\"wrist_to_controller_offset\":[0.0,0.0,0.05],\"elbow_pitch_angle_offset\":[-0.2,0.5,0.1],"
                + "\"elbow_pitch_angle_min\":0,\"elbow_pitch_angle_max\":45,"
                + "\"elbow_yaxis_raise_height\":0.1,\"elbow_zaxis_raise_depth\":0.1}}");
        shadowOf(Looper.getMainLooper()).idle();
        VRConfigServiceConnector.ControllerBeamAttribute beam = kept("nativeSetControllerBeamAttributeClass");
        assertEquals(2.0f, beam.mLength, 1e-5f);
        // #FF0000 gives R = 1, and with no alpha byte given, A comes out 1 (opaque) rather than 0.
        assertEquals(1.0f, beam.mStartColorR, 1e-5f);
        assertEquals(1.0f, beam.mStartColorA, 1e-5f);
        VRConfigServiceConnector.ControllerPointAttribute pointer = kept("nativeSetControllerPointAttributeClass");
        // #0000FF likewise gives B = 1 and A = 1.
        assertEquals(1.0f, pointer.mPointColorB, 1e-5f);
        assertEquals(1.0f, pointer.mPointColorA, 1e-5f);
        VRConfigServiceConnector.ControllerArmModelAttribute arm = kept("nativeSetArmModel");
        // The arm block of the same JSON still applies: its maximum of 45 replaces the 60 checked
        // in the first test.
        assertEquals(45f, arm.mElbowPitchAngleMax, 1e-5f);
    }

    @Test
    public void recordIndicatorWithoutPositionSitsAtTheOrigin() throws Exception {
        // An empty value leaves the indicator with no position to read.
        VRService.get().putConfig("screen_recording_indicator", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator is placed again when the client is next ready
        mController.pause().resume();
        // This is the second client-ready since startRendering.
        assertTrue(NativeRuntime.awaitClientReady(2, 5000));
        // The indicator's native call is made on the connector's thread, so that looper is drained
        // before reading.
        idleConfigThread();
        Object[] indicator = NativeRuntime.getAttribute("nativeRecordBitmap");
        // Arguments 2 to 4 are compared as boxed Float objects with equals, so each must be
        // exactly 0f.
        assertArrayEquals(new Object[] {0f, 0f, 0f}, new Object[] {indicator[2], indicator[3], indicator[4]});
    }
}
