package com.htc.vr.sdk.overlay;

/** Binder of a camera overlay service (VRCameraOverlayService.onBind). */
interface IVROverlayCameraApi {
    void setParameter(in Bundle parameter);
    void show();
    void hide();
}
