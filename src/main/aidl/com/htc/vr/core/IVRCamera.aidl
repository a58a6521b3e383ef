package com.htc.vr.core;

/** A camera of the VR server; the token names the client in every call. */
interface IVRCamera {
    Bundle getVRCameraInfo(IBinder token);
    void registerImageUpdateSurface(IBinder token, in Surface surface);
    void unregisterImageUpdateSurface(IBinder token);
    float[] getStereoCameraIntrinsic(IBinder token);
}
