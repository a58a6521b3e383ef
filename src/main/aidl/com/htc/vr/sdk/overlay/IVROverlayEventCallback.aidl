package com.htc.vr.sdk.overlay;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

/**
 * Implemented by each overlay service (VROverlayService); the overlay manager relays the VR
 * activity's lifecycle and input events through it.
 */
interface IVROverlayEventCallback {
    void onVROverlayResume();
    void onVROverlayPause();
    void onVROverlayDestroy();
    boolean isDashboardTab();
    void onVRActivityChanged();
    void onButtonEvent(in VREventType type, in VRInputId inputId);
    void onButtonDeviceEvent(in VREventType type, in VRInputId inputId, int deviceIndex);
    void onReceiveEvent(int type, int inputId, int deviceIndex);
    void onRayEvent(int id, float x, float y, int deviceIndex);
    void onInteractionModeChange(int mode);
    void onGazeTriggerChange(int mode);
    void onOverlayShow(int overlayId);
    void onOverlayDismiss(int overlayId);
    void onTrigger(int id);
    void onDisable(int id);
    int getVROverlayId();
    void onDefaultTriggerIdChanged(in VRInputId inputId);
    void notifyServerShow();
    void notifyServerHide();
    void onTrackingModeChanged(int mode);
}
