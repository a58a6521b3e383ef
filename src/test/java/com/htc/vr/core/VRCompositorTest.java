/*
 * Exercises the compositor manager against the in-process VRCompositorService stub. A compositor
 * registered with its info reaches subscribed listeners, and the VRCompositor handed to them
 * forwards output surfaces and layers to the remote compositor object, whose maps the tests then
 * read back. Listener callbacks only arrive once the main looper's queued messages run, so each
 * step that expects one idles it first. Further tests cover argument checks that must fail before
 * any binder call, and which RemoteExceptions the manager swallows and which it rethrows.
 */
package com.htc.vr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.core.VRCompositorService;

@RunWith(RobolectricTestRunner.class)
public class VRCompositorTest {
    /**
     * Shared log of listener and layer callbacks; the first test compares its full order, so each
     * callback adds exactly one entry.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The compositor last reported as available, kept so the unavailable callback can be checked
     * to name that same object.
     */
    private VRCompositor available;

    private final VRCompositorManager.Listener listener = new VRCompositorManager.Listener() {
        @Override
        public void onCompositorAvailable(VRCompositor compositor) {
            available = compositor;
            events.add("available");
        }

        @Override
        public void onCompositorUnavailable(VRCompositor compositor) {
            assertSame(available, compositor);
            events.add("unavailable");
        }
    };

    /**
     * Remote-side layer callbacks; the expected event string shows surfaceCreated arriving on
     * register and surfaceDestroyed on unregister.
     */
    private final IVRCompositorLayer layer = new IVRCompositorLayer.Stub() {
        @Override
        public void surfaceCreated(Surface surface) {
            events.add("surfaceCreated");
        }

        @Override
        public void surfaceDestroyed() {
            events.add("surfaceDestroyed");
        }
    };

    /**
     * Without this, queued listener callbacks never run and available stays null.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenerGetsTheCompositorWhichTakesSurfaceAndLayer() throws RemoteException {
        VRCompositorService server = new VRCompositorService();
        VRCompositorManager manager = new VRCompositorManager(IVRCompositorManager.Stub.asInterface(server));
        VRCompositorService.Compositor remote = new VRCompositorService.Compositor();
        VRCompositorInfo info = new VRCompositorInfo(2880, 1600, 90f, 1440, 1600);

        // Registered before the subscribe, yet the listener still hears of it, so subscribing must
        // report compositors that already exist.
        manager.registerCompositor(remote, info);
        manager.subscribeListener(listener);
        idle();
        // The info crossed to the server as a Bundle, so this equality shows the conversion keeps
        // every value.
        assertEquals(info, available.getInfo());

        Surface surface = new Surface(new SurfaceTexture(false));
        available.registerOutputSurface(surface, 2880, 1600);
        // The remote keeps surfaces in a map; after one registration its only value must be the
        // very surface passed.
        assertSame(surface, remote.outputSurfaces.values().iterator().next());

        VRCompositorLayerConfig config = new VRCompositorLayerConfig();
        config.getLeftEyeTargets().add(VRCompositorLayerConfig.Companion.getRenderTargetLeftEye());
        config.getRightEyeTargets().add(VRCompositorLayerConfig.Companion.getRenderTargetRightEye());
        available.registerLayer(layer, 2880, 1600, 1, config);
        // Layers are keyed by the layer's binder, so the lookup uses asBinder rather than the stub
        // object.
        VRCompositorService.Compositor.Layer entry = remote.layers.get(layer.asBinder());
        assertEquals(1, entry.order);
        // from rebuilds the config out of the form stored remotely; equality shows both eye target
        // lists survived the trip.
        assertEquals(config, VRCompositorLayerConfig.Companion.from(entry.config));

        available.unregisterLayer(layer);
        available.unregisterOutputSurface(surface);
        // Unregistering by the same surface and layer objects must empty both remote maps.
        assertTrue(remote.layers.isEmpty() && remote.outputSurfaces.isEmpty());

        manager.unregisterCompositor(remote);
        // The unavailable callback only lands after this idle; the string pins the order of all
        // four events.
        idle();
        assertEquals("[available, surfaceCreated, surfaceDestroyed, unavailable]", events.toString());

        // A listener that unsubscribed hears of no later compositor
        manager.unsubscribeListener(listener);
        // Registering again after the unsubscribe must add nothing, even once the looper has run.
        manager.registerCompositor(remote, info);
        idle();
        assertEquals(4, events.size());
    }

    @Test
    public void unavailableBeforeAnyAcceptedCompositorIsNotReported() throws RemoteException {
        VRCompositorService server = new VRCompositorService();
        VRCompositorManager manager = new VRCompositorManager(IVRCompositorManager.Stub.asInterface(server));
        VRCompositorService.Compositor remote = new VRCompositorService.Compositor();
        manager.subscribeListener(listener);
        // A compositor without info is dropped, then it goes away
        IVRCompositorManager.Stub.asInterface(server).registerCompositor(remote, null);
        // The bare binder call above skips the manager, so the server gets a null info Bundle;
        // removing that compositor through the manager must stay silent too.
        manager.unregisterCompositor(remote);
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void surfacesAndLayersAreCheckedBeforeTheRemoteCall() throws RemoteException {
        VRCompositorService.Compositor remote = new VRCompositorService.Compositor();
        // Built directly, without a manager, so every check below must throw before the remote is
        // reached.
        VRCompositor compositor = new VRCompositor(remote, new VRCompositorInfo());
        Surface surface = new Surface(new SurfaceTexture(false));
        compositor.registerOutputSurface(surface, 1, 1);
        // A second registration of one surface is refused locally with IllegalStateException, as
        // is unregistering a surface never registered.
        expect(IllegalStateException.class, () -> compositor.registerOutputSurface(surface, 1, 1));
        expect(IllegalStateException.class,
                () -> compositor.unregisterOutputSurface(new Surface(new SurfaceTexture(false))));
        // A zero width is rejected with IllegalArgumentException, and the empty layers map shows
        // the check ran before the remote call.
        expect(IllegalArgumentException.class, () -> compositor.registerLayer(layer, 0, 1, 0, null));
        assertTrue(remote.layers.isEmpty());

        // The config is optional
        compositor.registerLayer(layer, 1, 1, 0, null);
        // A null config reaches the remote as null, not as an empty config.
        assertNull(remote.layers.get(layer.asBinder()).config);
    }

    @Test
    public void deadRemoteIsSwallowedOtherErrorsReachTheCaller() throws RemoteException {
        // A one-element array lets the anonymous stub read whichever exception the test sets
        // later, which a captured local could not allow.
        final RemoteException[] error = {new DeadObjectException()};
        IVRCompositorManager remote = new IVRCompositorManager.Stub() {
            @Override
            public void registerCompositor(IVRCompositor compositor, Bundle info) throws RemoteException {
                throw error[0];
            }

            @Override
            public void unregisterCompositor(IVRCompositor compositor) throws RemoteException {
                throw error[0];
            }

            @Override
            public void subscribeListener(IVRCompositorListener l) throws RemoteException {
                throw error[0];
            }

            @Override
            public void unsubscribeListener(IVRCompositorListener l) throws RemoteException {
                throw error[0];
            }
        };
        VRCompositorManager manager = new VRCompositorManager(remote);
        VRCompositorService.Compositor compositor = new VRCompositorService.Compositor();
        manager.registerCompositor(compositor, new VRCompositorInfo());
        manager.unregisterCompositor(compositor);
        manager.subscribeListener(listener);
        manager.unsubscribeListener(listener);

        error[0] = new RemoteException("refused");
        // Any other RemoteException must reach the caller.
        expect(RemoteException.class, () -> manager.registerCompositor(compositor, new VRCompositorInfo()));
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas can wrap calls that
     * declare RemoteException.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if call throws an instance of type; a different exception fails with its
     * toString as the message, and no exception at all ends in the AssertionError below, which
     * lies outside the try and so is never caught.
     */
    private static void expect(Class<? extends Exception> type, Call call) {
        try {
            call.run();
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
            return;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
