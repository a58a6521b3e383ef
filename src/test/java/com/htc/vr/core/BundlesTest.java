/*
 * Checks the Bundle encoding of the core data classes. Each one round-trips through a real Parcel
 * as it would across processes. Some decoders tolerate unknown or mistyped keys by keeping
 * defaults, while others reject unknown keys with NoSuchFieldException. The tests also pin down
 * that InputAttribute equality and hashing depend only on its id.
 */
package com.htc.vr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundlesTest {
    // The bundle as the other process gets it
    private static Bundle overBinder(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        Bundle result = parcel.readBundle(BundlesTest.class.getClassLoader());
        parcel.recycle();
        return result;
    }

    @Test
    public void dataClassesRoundTripThroughBundles() {
        DeviceInformation device = new DeviceInformation(3, 2, 0x20005, 0x10000, 0x30000);
        device.setAxisType(16, 1);
        // Matching toString output before and after shows every field crossed the parcel,
        // including the axis type set just above.
        DeviceInformation device2 = DeviceInformation.Companion.from(overBinder(device.toBundle()));
        assertEquals(device.toString(), device2.toString());
        assertEquals(Arrays.asList(6, 5, 4), Arrays.asList(device2.getCapability(16), device2.getCapability(17), device2.getCount()));

        InputAttribute attribute = InputAttribute.Companion.from(overBinder(new InputAttribute(17, 5, 2).toBundle()));
        assertEquals(Arrays.asList(17, 5, 2),
                Arrays.asList(attribute.getId(), attribute.getCapability(), attribute.getAxisType()));

        VRCameraInfo camera = new VRCameraInfo(1, 2, 640, 480, 640 * 480);
        assertEquals(camera, VRCameraInfo.Companion.from(overBinder(camera.toBundle())));
        VRClientConfiguration client = new VRClientConfiguration(true, false);
        assertEquals(client, VRClientConfiguration.Companion.from(overBinder(client.toBundle())));
        VRCompositorInfo info = new VRCompositorInfo(2880, 1600, 90f, 1440, 1600);
        assertEquals(info, VRCompositorInfo.Companion.from(overBinder(info.toBundle())));

        VRCompositorLayerConfig config = new VRCompositorLayerConfig();
        config.getLeftEyeTargets().add(VRCompositorLayerConfig.Companion.getRenderTargetLeftEye());
        config.getRightEyeTargets().add(VRCompositorLayerConfig.Companion.getRenderTargetRightEye());
        VRCompositorLayerConfig config2 = VRCompositorLayerConfig.Companion.from(overBinder(config.toBundle()));
        // The right-eye target decodes to the right half of the texture: x from 0.5 to 1 at full
        // height.
        assertEquals(config, config2);
        assertEquals(new RectF(0.5f, 0f, 1f, 1f), config2.getRightEyeTargets().get(0).getTextureRect());
    }

    @Test
    public void inputAttributesOfOneIdMatchAsMapKeys() {
        // Equal by id alone, so one input found whatever capability or axis type it carries
        HashMap<InputAttribute, String> table = new HashMap<>();
        table.put(new InputAttribute(17, 5, 2), "trigger");
        assertEquals("trigger", table.get(new InputAttribute(17, 1, 0)));
        assertTrue(new HashSet<>(Arrays.asList(new InputAttribute(16, 7, 0))).contains(new InputAttribute(16, 1, 1)));
    }

    @Test
    public void tolerantDecodersKeepDefaultsForUnknownOrMistypedKeys() {
        // A double under the refresh-rate key and an extra string key are both ignored. The
        // decoded info keeps 0 for the rate and the other values as written.
        Bundle bundle = new VRCompositorInfo(1, 2, 60f, 3, 4).toBundle();
        bundle.putDouble("displayRefreshRate", 72.0);
        bundle.putString("newerKey", "x");
        assertEquals(new VRCompositorInfo(1, 2, 0f, 3, 4), VRCompositorInfo.Companion.from(bundle));

        // A string where a boolean is expected falls back to the defaults false and true, the same
        // result as a null bundle.
        Bundle client = new Bundle();
        client.putString("useRemoteCompositor", "yes");
        client.putInt("other", 1);
        assertEquals(new VRClientConfiguration(false, true), VRClientConfiguration.Companion.from(client));
        assertEquals(new VRClientConfiguration(false, true), VRClientConfiguration.Companion.from(null));

        // Items that are not bundles are dropped
        Bundle layer = new Bundle();
        // The RectF is not a Bundle and is skipped. The empty Bundle decodes to a full-screen
        // target, and the absent right-eye key gives an empty list.
        layer.putParcelableArray("leftEyeTargets", new android.os.Parcelable[] {new RectF(), new Bundle()});
        VRCompositorLayerConfig config = VRCompositorLayerConfig.Companion.from(layer);
        assertEquals(Collections.singletonList(new VRCompositorLayerConfig.RenderTarget(
                VRCompositorLayerConfig.Companion.getTargetRectFullScreen(),
                VRCompositorLayerConfig.Companion.getTextureRectFullScreen())), config.getLeftEyeTargets());
        assertTrue(config.getRightEyeTargets().isEmpty());
    }

    @Test
    public void strictDecodersRejectUnknownKeys() {
        Bundle bundle = new VRCameraInfo().toBundle();
        bundle.putInt("newerKey", 1);
        for (Runnable decode : new Runnable[] {
                () -> VRCameraInfo.Companion.from(bundle),
                () -> InputAttribute.Companion.from(bundle),
                () -> DeviceInformation.Companion.from(bundle)}) {
            try {
                decode.run();
                // AssertionError is an Error, not an Exception, so it passes through the catch
                // below and fails the test.
                throw new AssertionError("decoded " + bundle);
            } catch (Exception e) {
                // The caught exception's text is the assertion message, so a wrong exception type
                // shows what was actually thrown.
                assertTrue(e.toString(), e instanceof NoSuchFieldException);
            }
        }
        // The strict decoder also accepts a null bundle and gives a default instance.
        assertEquals(new VRCameraInfo(), VRCameraInfo.Companion.from(null));
    }
}
