package com.htc.vr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.Collections;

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
        assertEquals(config, config2);
        assertEquals(new RectF(0.5f, 0f, 1f, 1f), config2.getRightEyeTargets().get(0).getTextureRect());
    }

    @Test
    public void tolerantDecodersKeepDefaultsForUnknownOrMistypedKeys() {
        Bundle bundle = new VRCompositorInfo(1, 2, 60f, 3, 4).toBundle();
        bundle.putDouble("displayRefreshRate", 72.0);
        bundle.putString("newerKey", "x");
        assertEquals(new VRCompositorInfo(1, 2, 0f, 3, 4), VRCompositorInfo.Companion.from(bundle));

        Bundle client = new Bundle();
        client.putString("useRemoteCompositor", "yes");
        client.putInt("other", 1);
        assertEquals(new VRClientConfiguration(false, true), VRClientConfiguration.Companion.from(client));
        assertEquals(new VRClientConfiguration(false, true), VRClientConfiguration.Companion.from(null));

        // Items that are not bundles are dropped
        Bundle layer = new Bundle();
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
                throw new AssertionError("decoded " + bundle);
            } catch (Exception e) {
                assertTrue(e.toString(), e instanceof NoSuchFieldException);
            }
        }
        assertEquals(new VRCameraInfo(), VRCameraInfo.Companion.from(null));
    }

    @Test
    public void bootstrapServiceReturnsTheUpdateService() throws RemoteException {
        final IVRClientUpdateService update = new IVRClientUpdateService.Stub() {
            @Override
            public boolean checkUpdate(int hostCode, String hostName, int moduleCode, String moduleName) {
                return moduleCode < hostCode;
            }

            @Override
            public AssetFileDescriptor openUpdateApk() {
                return null;
            }
        };
        final IVRBootstrapService.Stub[] result = new IVRBootstrapService.Stub[1];
        result[0] = new IVRBootstrapService.Stub() {
            @Override
            public IVRClientUpdateService getClientUpdateService() {
                return update;
            }
        };
        // A binder of another process: no local interface, so the proxy is used
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return result[0].transact(code, data, reply, flags);
            }
        };

        IVRClientUpdateService service = IVRBootstrapService.Stub.asInterface(remote).getClientUpdateService();
        assertSame(update, service);
        assertTrue(service.checkUpdate(3001002, "3.1.2", 3001001, "3.1.1"));
        assertSame(result[0], IVRBootstrapService.Stub.asInterface(result[0]));
        assertNull(IVRBootstrapService.Stub.asInterface(null));
        assertFalse(update.checkUpdate(1, "", 3001001, "3.1.1"));
    }
}
