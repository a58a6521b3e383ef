/*
 * Checks two things the VR activity takes from the stub server when VRActivityTest.startRendering
 * starts it. The first is the client plugin dex, which it copies into its files directory and
 * applies. The second is the client configuration, which decides whether a compositor manager
 * exists and which camera manager is in use. Each activity is taken through pause, stop and
 * destroy before the test ends or starts the next one. The second test changes the stub server's
 * configuration between two starts.
 */
package com.htc.vr.sdk;

import static com.htc.vr.sdk.VRActivityTest.startRendering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.plugin.InputMapperPlugin;
import com.htc.vr.core.plugin.VRClientPlugin;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.VRService;

/** The server's client plugins and client configuration (remote compositor, camera). */
@RunWith(RobolectricTestRunner.class)
public class VRPluginsAndCompositorTest {

    @Test
    public void pluginsLoadFromTheServersDex() throws Exception {
        // VRClientPlugin.sApplied is static and may already count applies from earlier tests in
        // the same process, so the test compares the count before and after one start; a single
        // start must apply the plugin exactly once.
        int applied = VRClientPlugin.sApplied;
        ActivityController<VRActivity> controller = startRendering();
        assertTrue(new File(controller.get().getFilesDir(), "dex/vr.plugin.client.dex").isFile());
        assertEquals(applied + 1, VRClientPlugin.sApplied);
        // The input mapper runs on the plugin, which holds the server's module for it
        assertSame(VRService.get().getPluginModule("InputMapper"), InputMapperPlugin.sInstance.mModule);
        controller.pause().stop().destroy();
    }

    /**
     * Reads VR's private mVRContext from the activity's VR object by reflection; if that field is
     * renamed, getDeclaredField throws NoSuchFieldException and the test fails rather than seeing
     * null.
     */
    private static VRAndroidContext context(VRActivity activity) throws ReflectiveOperationException {
        Field field = VR.class.getDeclaredField("mVRContext");
        field.setAccessible(true);
        return (VRAndroidContext) field.get(activity.mVR);
    }

    @Test
    public void theServersConfigurationChoosesCompositorAndCamera() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        // By default: no remote compositor, the server's camera
        VRAndroidContext context = context(controller.get());
        assertEquals(new VRClientConfiguration(false, true), context.getClientConfiguration());
        assertNull(context.getCompositorManager());
        assertTrue(VRClientCameraManager.getVRCameraManager() instanceof RemoteVRCameraManager);
        controller.pause().stop().destroy();

        // Set after the first activity is destroyed and before the second start, so only the
        // second activity runs under this configuration: remote compositor on, server camera off.
        VRService.get().setClientConfiguration(new VRClientConfiguration(true, false));
        controller = startRendering();
        context = context(controller.get());
        // Remote compositor: the context subscribes to the server's compositor manager; the local camera
        assertNotNull(context.getCompositorManager());
        // The camera manager comes from a static accessor, so this check also shows that the
        // second start replaced the RemoteVRCameraManager the first one chose.
        assertTrue(VRClientCameraManager.getVRCameraManager() instanceof OldVRCameraManager);
        controller.pause().stop().destroy();
    }
}
