/*
 * Drives VRActivity through Robolectric and checks it against the VR service's client list and the
 * state the native runtime records: lifecycle forwarding, the close fade-out, the render view on a
 * presentation display, and the SVR platform path. The helpers startRendering, idleFor and find
 * are shared with the other test classes. startRendering pauses the Choreographer first, so
 * display frames advance only when idleFor moves the main looper's clock. It then emits a surface
 * change on the VRSurface it finds and waits for the runtime's first client-ready before
 * returning.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Looper;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.vr.R;
import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.shadow.api.Shadow;

import stubs.runtime.NativeRuntime;
import stubs.server.VRService;

@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {

    /** Starts a VRActivity and runs it until the runtime reports the client ready. */
    static ActivityController<VRActivity> startRendering() throws InterruptedException {
        // The display's vsync ticks with the test clock (not on its own from the vsync thread)
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start, postCreate, resume and visible, so the activity is already
        // resumed and connected to the service when this returns.
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        // 100 ms of test clock lets the server-ready step install the layout that holds the
        // VRSurface before it is searched for below.
        idleFor(100);
        // The window system gives the render view its surface
        VRSurface surface = find(controller.get().findViewById(android.R.id.content), VRSurface.class);
        // Reports a 1440x800 RGBA surface through Robolectric's holder, which fires the surface
        // callbacks that start native rendering.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 800);
        // Waits up to 5000 ms. The first argument counts client-ready events, which is why a
        // second ready after a pause and resume waits for 2.
        assertTrue(NativeRuntime.awaitClientReady(1, 5000));
        // 500 ms lets the main-thread work queued after client-ready run, such as removing the
        // loading view.
        idleFor(500);
        return controller;
    }

    /** Runs the main thread for ms of the test clock, one display frame at a time. */
    static void idleFor(long ms) {
        // Advances in steps of at most 16 ms, e.g. ms = 40 runs 16, 16 and 8, so callbacks due
        // between frames run in clock order instead of after a single jump.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(16, ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /**
     * Depth-first search in child order that returns the first view, view itself included, which
     * is an instance of type. A view that is not a ViewGroup ends its branch, and the result is
     * null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void attachRendersAndFollowsTheLifecycle() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        VRActivity activity = controller.get();
        // Takes the first registered client, so this assumes this activity is the only one
        // registered with the service.
        VRService.Client client = VRService.get().clients().get(0);
        assertTrue(client.started && client.resumed && client.focused);
        // The platform is chosen on connect and the deferred lifecycle replayed on it
        assertTrue(activity.mVR.mVRPlatform instanceof WvrVRPlatform);
        // Checks that the replayed resume reached native, not only the service client.
        assertTrue(NativeRuntime.isClientActive());

        // serverReady: the mirror layout with the loading logo over the render view
        idleFor(100);
        View content = activity.findViewById(android.R.id.content);
        VRSurface surface = find(content, VRSurface.class);
        ImageView loading = find(content, ImageView.class);
        // Both views must be present after server-ready, or the surface emit below would fail with
        // a NullPointerException.
        assertTrue(surface != null && loading != null);

        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 800);
        assertTrue(NativeRuntime.awaitClientReady(1, 5000));
        assertTrue(NativeRuntime.isRendering());
        // Only the width of the recorded surface size is checked; the 800 height is not.
        assertEquals(1440, NativeRuntime.getSurfaceSize()[0]);
        idleFor(500);
        // A null parent means the loading logo was taken out of the layout once rendering had
        // started.
        assertNull(loading.getParent());

        controller.pause();
        // Pausing drops focus at the service and deactivates the native client, and resume
        // restores both.
        assertFalse(client.focused);
        assertFalse(NativeRuntime.isClientActive());
        controller.resume();
        assertTrue(client.focused);
        // The resume produces a second client-ready, counted from the start of this test.
        assertTrue(NativeRuntime.awaitClientReady(2, 5000));

        controller.pause().stop();
        assertFalse(client.resumed);
        controller.destroy();
        // After destroy, the activity's client is unregistered from the service, leaving the list
        // empty.
        assertTrue(VRService.get().clients().isEmpty());
        assertFalse(NativeRuntime.isRendering());
    }

    @Test
    public void closeVrActivityFadesOutThenFinishes() throws Exception {
        ActivityController<VRActivity> controller = startRendering();
        VRActivity activity = controller.get();
        // The OEM's fade-out duration (500 ms) came with the config on client-ready
        assertEquals(500, VRPlatform.getFadeOutDuration(1));

        activity.closeVrActivity();
        // getAttribute returns the arguments of the last native call with that name, and its first
        // argument here is the enable flag.
        assertEquals(1, NativeRuntime.getAttribute("setFadeOutEnableStatic")[0]);
        // Tests the edge of the 500 ms fade: at 499 ms the activity is still running, and one more
        // millisecond makes it finish.
        idleFor(499);
        assertFalse(activity.isFinishing());
        idleFor(1);
        assertTrue(activity.isFinishing());
        // Finishing overrides the transition with the SDK's own fade_in and fade_out animations.
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();
    }

    @Test
    public void hmdOnAnExternalDisplayGetsThePresentation() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The HMD is plugged in as a presentation display
        int hmd = ShadowDisplayManager.addDisplay("w1440dp-h800dp");
        // Robolectric adds a plain display; its DisplayInfo is changed to an external display with
        // FLAG_PRESENTATION so that it counts as a presentation display.
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(hmd);
        info.type = Display.TYPE_EXTERNAL;
        info.name = "HDMI HMD";
        info.flags = Display.FLAG_PRESENTATION;
        // changeDisplay is private in ShadowDisplayManagerGlobal, so it is reached by reflection
        // to push the changed info.
        Method change = ShadowDisplayManagerGlobal.class.getDeclaredMethod("changeDisplay", int.class, DisplayInfo.class);
        change.setAccessible(true);
        change.invoke(Shadow.extract(DisplayManagerGlobal.getInstance()), hmd, info);
        // The Display is fetched after the change, and assertSame below requires the presentation
        // to hold this same object.
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(hmd);

        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        idleFor(300);
        // The cast assumes that the latest dialog is the presentation, that is, no other dialog
        // opened during setup.
        VRPresentation presentation = (VRPresentation) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        assertSame(display, presentation.getDisplay());
        // The render view lives in the presentation's window, not in the activity's content.
        VRSurface surface = find(presentation.getWindow().getDecorView(), VRSurface.class);
        // The loading text stays in the activity's own window, so its removal is checked there.
        View loading = controller.get().findViewById(R.id.loading_textview);
        assertTrue(loading.isShown());

        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 800);
        assertTrue(NativeRuntime.awaitClientReady(1, 5000));
        idleFor(500);
        assertNull(loading.getParent());
        controller.pause().stop().destroy();
    }

    @Test
    public void svrDeviceGetsTheSvrPlatformWithoutRenderHost() {
        // Set before the activity is built so that the platform choice made on connect sees SVR
        // support.
        NativeRuntime.setSupportSvr(true);
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        idleFor(200);
        assertTrue(controller.get().mVR.mVRPlatform instanceof SvrVRPlatform);
        assertEquals("SVR", VRPlatform.getPlatformType());
        // The SVR path adds no VRSurface to the activity.
        assertNull(find(controller.get().findViewById(android.R.id.content), VRSurface.class));
        // The OEM config still reaches native, and the server's camera is not asked for
        assertEquals(1, ((VRConfigServiceConnector.OverlayAttribute)
                NativeRuntime.getAttribute("nativeSetOverlayAttributeClass")[0]).mEnableGaze);
        // The old camera manager being in use shows that no camera connection to the server was
        // made.
        assertTrue(VRClientCameraManager.getVRCameraManager() instanceof OldVRCameraManager);
        controller.pause().stop().destroy();
    }
}
