/*
 * Stand-in for the VR server's remote compositor. VRCompositorService is the compositor manager
 * the server hands out (IVRService_api1.getCompositorManager): it keeps the compositors registered
 * with it and the subscribed listeners, and tells each listener when a compositor is available and
 * when it is gone. Compositor is a compositor of the server: it keeps the output surface of each
 * client token and the layers with their size, order and config, and gives each layer a surface
 * of its size to draw into.
 */
package stubs.core;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.htc.vr.core.IVRCompositor;
import com.htc.vr.core.IVRCompositorLayer;
import com.htc.vr.core.IVRCompositorListener;
import com.htc.vr.core.IVRCompositorManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class VRCompositorService extends IVRCompositorManager.Stub {
    private final Map<IBinder, IVRCompositorListener> mListeners = new LinkedHashMap<>();
    private IVRCompositor mCompositor;
    private Bundle mInfo;

    @Override
    public synchronized void registerCompositor(IVRCompositor compositor, Bundle info) throws RemoteException {
        mCompositor = compositor;
        mInfo = info;
        for (IVRCompositorListener listener : mListeners.values()) {
            listener.onCompositorAvailable(compositor, info);
        }
    }

    @Override
    public synchronized void unregisterCompositor(IVRCompositor compositor) throws RemoteException {
        if (mCompositor == null || mCompositor.asBinder() != compositor.asBinder()) {
            return;
        }
        mCompositor = null;
        mInfo = null;
        for (IVRCompositorListener listener : mListeners.values()) {
            listener.onCompositorUnavailable();
        }
    }

    @Override
    public synchronized void subscribeListener(IVRCompositorListener listener) throws RemoteException {
        mListeners.put(listener.asBinder(), listener);
        if (mCompositor != null) {
            listener.onCompositorAvailable(mCompositor, mInfo);
        }
    }

    @Override
    public synchronized void unsubscribeListener(IVRCompositorListener listener) {
        mListeners.remove(listener.asBinder());
    }

    public static class Compositor extends IVRCompositor.Stub {
        public static class Layer {
            public final int width;
            public final int height;
            public final int order;
            public final Bundle config;
            final Surface surface;

            Layer(int width, int height, int order, Bundle config) {
                this.width = width;
                this.height = height;
                this.order = order;
                this.config = config;
                SurfaceTexture texture = new SurfaceTexture(false);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
            }
        }

        public final Map<IBinder, Surface> outputSurfaces = new LinkedHashMap<>();
        public final Map<IBinder, Layer> layers = new LinkedHashMap<>();

        @Override
        public synchronized void registerOutputSurface(IBinder token, Surface surface, int width, int height) {
            outputSurfaces.put(token, surface);
        }

        @Override
        public synchronized void unregisterOutputSurface(IBinder token) {
            outputSurfaces.remove(token);
        }

        @Override
        public synchronized void registerLayer(IVRCompositorLayer layer, int width, int height, int order, Bundle config)
                throws RemoteException {
            Layer entry = new Layer(width, height, order, config);
            layers.put(layer.asBinder(), entry);
            layer.surfaceCreated(entry.surface);
        }

        @Override
        public synchronized void unregisterLayer(IVRCompositorLayer layer) throws RemoteException {
            Layer entry = layers.remove(layer.asBinder());
            if (entry != null) {
                layer.surfaceDestroyed();
                entry.surface.release();
            }
        }
    }
}
