package com.htc.vr.core;

import com.htc.vr.core.IVRCompositor;

/** Implemented by the client (VRCompositorManager.Listener); the server tells it of compositors. */
oneway interface IVRCompositorListener {
    void onCompositorAvailable(IVRCompositor compositor, in Bundle info);
    void onCompositorUnavailable();
}
