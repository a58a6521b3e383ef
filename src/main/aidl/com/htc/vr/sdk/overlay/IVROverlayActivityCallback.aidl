package com.htc.vr.sdk.overlay;

import com.htc.vr.sdk.overlay.VROverlayError;

/**
 * Implemented by the VR activity side (VROverlayServiceManagerDecorator); overlay services reach
 * it through IVROverlayServiceManager.getActivityCallback().
 */
interface IVROverlayActivityCallback {
    boolean isActivityDestroyed();
    boolean isActivityResumed();
    int genOverlay(int flag);
    int regenOverlay(int id, int flag);
    VROverlayError delOverlay(int id);
    int getNextDashboardSerialNumber();
    int getNextSerialNumber(int id);
    int getTaskCountInQueueVRActivity();
    VROverlayError asyncDrawBitmapToVRActivity(int id, in Bitmap bitmap, int serialNumber);
    VROverlayError drawBitmapToVRActivity(int id, in Bitmap bitmap);
    VROverlayError asyncDrawBitmapToDashboard(in Bitmap bitmap, int serialNumber);
    VROverlayError drawBitmapToDashboard(in Bitmap bitmap);
    VROverlayError setDashboardPose(in double[] mat34DashboardPose);
    VROverlayError setBlendOverlayColor(int overlayId, float red, float green, float blue);
    float[] getBlendOverlayColor(int overlayId);
    VROverlayError setBlendOverlayAlpha(int overlayId, float alpha);
    float getBlendOverlayAlpha(int overlayId);
    VROverlayError setOverlayPose(int overlayId, in double[] mat34VDevicePose);
    VROverlayError setOverlayAbsolutePosition(int overlayId, in double[] mat34TrackingOriginToOverlayPose);
    VROverlayError setOverlayFixedPosition(int overlayId, in double[] mat34DeviceToOverlayTransform);
    float[] getOverlayFixedPosition(int overlayId);
    int getOverlayTransformType(int overlayId);
    VROverlayError showOverlay(int id);
    VROverlayError showDashboard();
    boolean isDashboardShown();
    VROverlayError hideOverlay(int overlayId);
    boolean isOverlayShow(int overlayId);
    VROverlayError setSystemOverlayDuration(int timeoutInMillis);
    VROverlayError hideDashboard();
    VROverlayError setOverlayFocus(boolean focus);
    VROverlayError setShadowAlpha(float alpha);
    VROverlayError setOverlaySize(int overlayId, float size);
    VROverlayError setOverlayWidth(int overlayId, float width);
    VROverlayError setOverlayHeight(int overlayId, float height);
    boolean isNativeDashboardCreated();
    boolean isLowMemory();
    VROverlayError triggerRecenter();
    void setGazePercentage(int percentage);
    VROverlayError setShowShadow(int overlayId, boolean show);
    VROverlayError setShowGaze(int overlayId, boolean show);
    int getInteractionMode();
    int getGazeTriggerType();
    Surface[] getOverlaySurface(int overlayId);
    void setOverlaySurfaceSize(int overlayId, int width, int height);
    int getClientVersion();
    void setFadeOutEnable(int enable);
    int getFadeOutDuration();
}
