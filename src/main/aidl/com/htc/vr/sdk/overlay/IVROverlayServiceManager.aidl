package com.htc.vr.sdk.overlay;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayEventCallback;
import com.htc.vr.sdk.overlay.VRActivityStatus;
import com.htc.vr.sdk.overlay.VROverlayError;

/**
 * Overlay manager of the VR server (com.htc.vr.core.server/.VROverlayServiceManager). Overlay
 * services use the first group; the VR activity (VROverlayServiceManagerDecorator) registers its
 * callback and reports its lifecycle and input through the second, which the manager relays to
 * the overlay services.
 */
interface IVROverlayServiceManager {
    // Overlay-service side.
    void registerEventCallback(String serviceName, IVROverlayEventCallback callback);
    void unRegisterEventCallback(String serviceName);
    IVROverlayActivityCallback getActivityCallback();
    VRActivityStatus getVRActivityStatus();
    int getClientVersion();
    int getTrackingMode();
    boolean isCurrentVRActivityDied();
    void notifyActivityCallbackDied();
    int genOverlayWithName(String serviceName, int type);
    int regenOverlay(int preId, int type);
    VROverlayError delOverlay(int overlayId);
    VROverlayError showOverlay(int overlayId);
    VROverlayError hideOverlay(int overlayId);
    boolean isOverlayShow(int overlayId);
    VROverlayError setOverlaySize(int overlayId, float size);
    VROverlayError setOverlayWidth(int overlayId, float width);
    VROverlayError setOverlayHeight(int overlayId, float height);
    VROverlayError setShowGaze(int overlayId, boolean show);
    VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue);
    float[] getBlendOverlayColor(int overlayId);
    VROverlayError setBlendOverlayAlpha(int overlayId, float alpha);
    float getBlendOverlayAlpha(int overlayId);
    VROverlayError setOverlayPose(int overlayId, in double[] pose);
    VROverlayError setOverlayAbsolutePosition(int overlayId, in double[] position);
    VROverlayError setOverlayFixedPosition(int overlayId, in double[] position);
    float[] getOverlayFixedPosition(int overlayId);
    int getOverlayTransformType(int overlayId);
    VROverlayError setShadowAlpha(float alpha);

    // VR-activity side.
    void registerCallbackVersion(String version, IVROverlayActivityCallback callback);
    void onVROverlayResume();
    void onVROverlayPause();
    void onVROverlayDestroy();
    void triggerClientReady();
    void onButtonEvent(in VREventType type, in VRInputId inputId);
    void onButtonDeviceEvent(in VREventType type, in VRInputId inputId, int deviceIndex);
    void onReceiveEvent(int type, int inputId, int deviceIndex);
    void onRayEvent(int rayId, float x, float y, int deviceIndex);
    void onInteractionModeChange(int mode);
    void onGazeTriggerTypeChange(int mode);
    void onOverlayShow(int showReason);
    void onOverlayDismiss(int dismissReason);
    void onDefaultTriggerIdChanged(in VRInputId inputId);
}
