package com.htc.vr.core;

import com.htc.vr.core.IVRCameraListener;

/** Camera manager of the VR server; cameras reach the listener as they come and go. */
interface IVRCameraManager {
    void registerCameraListener(IVRCameraListener listener);
    void unregisterCameraListener(IVRCameraListener listener);
}
