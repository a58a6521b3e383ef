package com.htc.vr.core;

import com.htc.vr.core.IVRCamera;

/** Implemented by the client (RemoteVRCameraManager). */
oneway interface IVRCameraListener {
    void onCameraAvailable(IVRCamera camera);
    void onCameraUnavailable(IVRCamera camera);
}
