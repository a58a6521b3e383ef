package com.htc.vr.core;

/**
 * Implemented by the client for each layer. surfaceDestroyed is a two-way call: it returns only
 * after the client has let go of the surface.
 */
interface IVRCompositorLayer {
    void surfaceCreated(in Surface surface);
    void surfaceDestroyed();
}
