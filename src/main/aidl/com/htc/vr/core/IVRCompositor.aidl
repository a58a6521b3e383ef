package com.htc.vr.core;

import com.htc.vr.core.IVRCompositorLayer;

/** One compositor; the token names the client of an output surface. */
interface IVRCompositor {
    void registerOutputSurface(IBinder token, in Surface surface, int width, int height);
    void unregisterOutputSurface(IBinder token);
    void registerLayer(IVRCompositorLayer layer, int width, int height, int order, in Bundle config);
    void unregisterLayer(IVRCompositorLayer layer);
}
