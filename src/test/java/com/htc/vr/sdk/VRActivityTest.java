package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.vr.R;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.runtime.NativeRuntime;
import stubs.server.VRService;

@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {

    /** Starts a VRActivity and runs it until the runtime reports the client ready. */
    static ActivityController<VRActivity> startRendering() throws InterruptedException {
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        idleFor(100);
        // The window system gives the render view its surface
        VRSurface surface = find(controller.get().findViewById(android.R.id.content), VRSurface.class);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 800);
        assertTrue(NativeRuntime.awaitClientReady(1, 5000));
        idleFor(500);
        return controller;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        VRActivity activity = controller.get();
        VRService.Client client = VRService.get().clients().get(0);
        assertTrue(client.started && client.resumed && client.focused);
        // The platform is chosen on connect and the deferred lifecycle replayed on it
        assertTrue(activity.mVR.mVRPlatform instanceof WvrVRPlatform);
        assertTrue(NativeRuntime.isClientActive());

        // serverReady: the mirror layout with the loading logo over the render view
        idleFor(100);
        View content = activity.findViewById(android.R.id.content);
        VRSurface surface = find(content, VRSurface.class);
        ImageView loading = find(content, ImageView.class);
        assertTrue(surface != null && loading != null);

        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1440, 800);
        assertTrue(NativeRuntime.awaitClientReady(1, 5000));
        assertTrue(NativeRuntime.isRendering());
        assertEquals(1440, NativeRuntime.getSurfaceSize()[0]);
        idleFor(500);
        assertNull(loading.getParent());

        controller.pause();
        assertFalse(client.focused);
        assertFalse(NativeRuntime.isClientActive());
        controller.resume();
        assertTrue(client.focused);
        assertTrue(NativeRuntime.awaitClientReady(2, 5000));

        controller.pause().stop();
        assertFalse(client.resumed);
        controller.destroy();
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
        assertEquals(1, NativeRuntime.getAttribute("setFadeOutEnableStatic")[0]);
        // The finish waits for the fade-out on the main thread
        assertFalse(activity.isFinishing());
        idleFor(500);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();
    }
}
