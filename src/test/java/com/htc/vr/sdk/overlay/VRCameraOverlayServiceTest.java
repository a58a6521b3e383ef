/*
 * Tests VRCameraOverlayService through a subclass that records its show and hide callbacks.
 * Cameras are registered on Robolectric's camera manager shadow before each service is created.
 * Creating the service picks a back camera and an output size. The app's calls then arrive through
 * the IVROverlayCameraApi binder from onBind, and their effects are checked only after the main
 * looper is idled. A parameter bundle carries four edge ratios and a display style name, and the
 * last test checks that destroying the service ends the frame thread it started.
 */
package com.htc.vr.sdk.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The camera see-through overlay as an app subclasses it, driven through its binder. */
@RunWith(RobolectricTestRunner.class)
public class VRCameraOverlayServiceTest {
    /** The app's see-through service: it starts and stops its camera feed when shown and hidden. */
    public static class SeeThroughService extends VRCameraOverlayService {
        /**
         * Records callbacks in order, so the tests can assert both which callbacks ran and in what
         * sequence.
         */
        final List<String> mCalls = new ArrayList<>();

        @Override
        protected void onSeeThroughShow() {
            mCalls.add("show");
        }

        @Override
        protected void onSeeThroughHide() {
            mCalls.add("hide");
        }
    }

    /**
     * Registers a camera with only a lens-facing value and a stream configuration map of the given
     * YUV_420_888 output sizes; every other characteristic is left unset. Cameras are added before
     * the service is created, and the tests read the chosen size right after create.
     */
    private static void addCamera(String id, int facing, Size... yuvSizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : yuvSizes) {
            sizes.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera(id, characteristics);
    }

    /**
     * Builds the bundle under the key names the binder's setParameter reads: fractions for the
     * left, top, right and bottom edges, and a style name such as circle or rectangle.
     */
    private static Bundle parameters(float left, float top, float right, float bottom, String style) {
        Bundle parameters = new Bundle();
        parameters.putFloat("leftRatio", left);
        parameters.putFloat("topRatio", top);
        parameters.putFloat("rightRatio", right);
        parameters.putFloat("bottomRatio", bottom);
        parameters.putString("displayStyle", style);
        return parameters;
    }

    @Test
    public void binderSetsParametersAndShowsAndHides() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, new Size(1280, 720));
        // Camera 1 is the only back camera; of its three sizes, 1280x720 has exactly 720 lines, so
        // it wins over 1080 and 480.
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK, new Size(1920, 1080), new Size(1280, 720), new Size(640, 480));
        SeeThroughService service = Robolectric.buildService(SeeThroughService.class).create().get();
        // The first camera not facing front, at its size nearest 720 lines
        assertEquals(1280, service.getCameraWidth());
        assertEquals(720, service.getCameraHeight());

        // Wraps the service's own binder as a client would; in the same process, asInterface
        // returns the local stub, so the calls run directly.
        IVROverlayCameraApi api = IVROverlayCameraApi.Stub.asInterface(service.onBind(new Intent()));
        api.setParameter(parameters(0.25f, 0f, 0.75f, 1f, "circle"));
        api.show();
        // Queued main-looper work runs here, so the show callback and the new display style are
        // checked only after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VRCameraOverlayService.DISPLAYSTYLE_CIRCLE, service.mDisplayStyle);
        assertEquals(List.of("show"), service.mCalls);

        // A bundle whose rectangle is out of range or turned over is ignored whole
        api.setParameter(parameters(0.8f, 0f, 0.2f, 1f, "rectangle"));
        api.setParameter(parameters(0f, -0.1f, 1f, 1f, "rectangle"));
        shadowOf(Looper.getMainLooper()).idle();
        // Still circle: neither rejected bundle changed the style, so no part of either was
        // applied.
        assertEquals(VRCameraOverlayService.DISPLAYSTYLE_CIRCLE, service.mDisplayStyle);

        // A full-frame rectangle is valid and replaces the circle, and hide adds the second
        // callback.
        api.setParameter(parameters(0f, 0f, 1f, 1f, "rectangle"));
        api.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VRCameraOverlayService.DISPLAYSTYLE_RECTANGLE, service.mDisplayStyle);
        assertEquals(List.of("show", "hide"), service.mCalls);
    }

    @Test
    public void serviceWithoutABackCameraStartsWithoutAReader() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, new Size(1280, 720));
        SeeThroughService service = Robolectric.buildService(SeeThroughService.class).create().get();
        // With only a front camera, no back camera is found: the width stays 0 and no image reader
        // surface exists.
        assertEquals(0, service.getCameraWidth());
        assertNull(service.getImageReaderSurface());

        // The binder still takes its calls
        IVROverlayCameraApi api = IVROverlayCameraApi.Stub.asInterface(service.onBind(new Intent()));
        // Show still calls onSeeThroughShow, though no camera feed exists.
        api.setParameter(parameters(0f, 0f, 1f, 1f, "circle"));
        api.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show"), service.mCalls);
    }

    /**
     * Collects live threads by the name the service gives its frame thread; a set lets the test
     * subtract threads that already existed.
     */
    private static Set<Thread> frameThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CameraBackgroundForImageReader")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void destroyEndsTheFrameThread() throws Exception {
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK, new Size(1280, 720));
        // Taken before create so frame threads left over from other tests are removed, and exactly
        // one new thread must remain.
        Set<Thread> before = frameThreads();
        ServiceController<SeeThroughService> controller = Robolectric.buildService(SeeThroughService.class).create();
        Set<Thread> started = frameThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        controller.destroy();
        for (Thread thread : started) {
            // join waits at most 5 seconds; a thread still alive after that means destroy did not
            // end it, and the assertion fails.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }
}
