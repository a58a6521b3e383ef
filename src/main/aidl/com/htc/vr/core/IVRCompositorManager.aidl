package com.htc.vr.core;

import com.htc.vr.core.IVRCompositor;
import com.htc.vr.core.IVRCompositorListener;

/** Remote compositor of the VR server, as VRCompositorManager uses it. */
interface IVRCompositorManager {
    void registerCompositor(IVRCompositor compositor, in Bundle info);
    void unregisterCompositor(IVRCompositor compositor);
    void subscribeListener(IVRCompositorListener listener);
    void unsubscribeListener(IVRCompositorListener listener);
}
