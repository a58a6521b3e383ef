/*
 * Stand-in for the native side of com.htc.vr.sdk.VRPlatform in the VR client runtime: fade-out,
 * viewport offset, virtual displays, the OEM config attributes and the activity's overlays, all kept
 * in NativeRuntime so the getters answer what was set.
 */
package stubs.runtime;

import android.graphics.Bitmap;
import android.view.Surface;

import com.htc.vr.sdk.VRConfigServiceConnector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.sdk.VRPlatform", isInAndroidSdk = false)
public class ShadowVRPlatform {

    // ---- Fade out, viewport and virtual displays ----

    @Implementation
    protected static void setFadeOutEnableStatic(int type) {
        NativeRuntime.keep("setFadeOutEnableStatic", type);
    }

    @Implementation
    protected static void setViewportOffset(float x, float y, boolean isSvr) {
        NativeRuntime.keep("setViewportOffset", x, y, isSvr);
    }

    @Implementation
    protected static int nativeVirtualDisplayAdd(Surface surface, int mirrorMode, int enable) {
        return NativeRuntime.addVirtualDisplay(surface, mirrorMode);
    }

    @Implementation
    protected static void nativeVirtualDisplayRemove(int index) {
        NativeRuntime.removeVirtualDisplay(index);
    }

    // ---- OEM config: the last attribute given ----

    @Implementation
    protected static void nativeCustomizeChaperone(int contextId, Bitmap tile, Bitmap camera, float scaleTile, float scaleCamera, float extendHeight) {
        NativeRuntime.keep("nativeCustomizeChaperone", contextId, tile, camera, scaleTile, scaleCamera, extendHeight);
    }

    @Implementation
    protected static void nativeRecordBitmap(int contextId, Bitmap bitmap, float x, float y, float z) {
        NativeRuntime.keep("nativeRecordBitmap", contextId, bitmap, x, y, z);
    }

    @Implementation
    protected static void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute attribute) {
        NativeRuntime.keep("nativeSetControllerBeamAttributeClass", attribute);
    }

    @Implementation
    protected static void nativeSetBeamPolicy(int contextId, boolean singleBeam) {
        NativeRuntime.keep("nativeSetBeamPolicy", contextId, singleBeam);
    }

    @Implementation
    protected static void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute attribute) {
        NativeRuntime.keep("nativeSetControllerPointAttributeClass", attribute);
    }

    @Implementation
    protected static void nativeSetArmModel(VRConfigServiceConnector.ControllerArmModelAttribute attribute) {
        NativeRuntime.keep("nativeSetArmModel", attribute);
    }

    @Implementation
    protected static void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute attribute) {
        NativeRuntime.keep("nativeSetControllerArmModeAttributeClass", attribute);
    }

    @Implementation
    protected static void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute attribute) {
        NativeRuntime.keep("nativeSetOverlayAttributeClass", attribute);
    }

    @Implementation
    protected static void nativeSetControllerTranslation(float x, float y, float z) {
        NativeRuntime.keep("nativeSetControllerTranslation", x, y, z);
    }

    @Implementation
    protected static void nativeSetBatteryShowHidePolicy(int policy) {
        NativeRuntime.keep("nativeSetBatteryShowHidePolicy", policy);
    }

    @Implementation
    protected static void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute attribute) {
        NativeRuntime.keep("nativeSetPerformanceAttribute", attribute);
    }

    @Implementation
    protected static void nativeSetStencilMeshConfig(VRConfigServiceConnector.StencilMeshConfigAttribute attribute) {
        NativeRuntime.keep("nativeSetStencilMeshConfig", attribute);
    }

    @Implementation
    protected static void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig config) {
        NativeRuntime.keep("nativeSetWatchDogConfig", config);
    }

    @Implementation
    protected static void nativeSetFoveationConfig(VRConfigServiceConnector.FoveationConfig config) {
        NativeRuntime.keep("nativeSetFoveationConfig", config);
    }

    @Implementation
    protected static void nativeSetBoundaryBlurConfig(boolean enable) {
        NativeRuntime.keep("nativeSetBoundaryBlurConfig", enable);
    }

    // ---- Overlays of the activity, keyed by its context id ----

    @Implementation
    protected static void nativeOverlayOnResume(int contextId) {
        NativeRuntime.keep("nativeOverlayOnResume", contextId);
    }

    @Implementation
    protected static int nativeCreateOverlay(int contextId, int flag) {
        return NativeRuntime.createOverlay(contextId, flag);
    }

    @Implementation
    protected static int nativeRecreateOverlay(int contextId, int preId, int flag) {
        NativeRuntime.destroyOverlay(contextId, preId);
        return NativeRuntime.createOverlay(contextId, flag);
    }

    @Implementation
    protected static int nativeDestroyOverlay(int contextId, int id) {
        return NativeRuntime.destroyOverlay(contextId, id);
    }

    @Implementation
    protected static int nativeGetNextSerialNumber(int contextId, int id) {
        return NativeRuntime.nextSerial(contextId, id);
    }

    @Implementation
    protected static int nativeGetTotalCountInQueue(int contextId) {
        return NativeRuntime.queued(contextId);
    }

    @Implementation
    protected static void nativeRemoveOverlaySerialNumber(int contextId, int id, int serialNumber) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay != null) {
            synchronized (NativeRuntime.sLock) {
                overlay.serials.remove(Integer.valueOf(serialNumber));
            }
        }
    }

    @Implementation
    protected static int nativeWaitSetOverlay(int contextId, int id, Bitmap bitmap, int serialNumber) {
        return NativeRuntime.setOverlayBitmap(contextId, id, bitmap, serialNumber);
    }

    @Implementation
    protected static int nativeSetOverlay(int contextId, int id, Bitmap bitmap) {
        return NativeRuntime.setOverlayBitmap(contextId, id, bitmap, null);
    }

    @Implementation
    protected static void nativeSetOverlayEGLImage(int contextId, int id, int texture, int width, int height) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay != null) {
            overlay.eglImage = new int[] {texture, width, height};
        }
    }

    @Implementation
    protected static int nativeSetOverlayColor(int contextId, int id, float red, float green, float blue) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.color = new float[] {red, green, blue});
    }

    @Implementation
    protected static float[] nativeGetOverlayColor(int contextId, int id) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        return overlay != null ? overlay.color.clone() : null;
    }

    @Implementation
    protected static int nativeSetOverlayAlpha(int contextId, int id, float alpha) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.alpha = alpha);
    }

    @Implementation
    protected static float nativeGetOverlayAlpha(int contextId, int id) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        return overlay != null ? overlay.alpha : -1.0f;
    }

    @Implementation
    protected static int nativeSetOverlayPose(int contextId, int id, double[] pose) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay == null) {
            return NativeRuntime.OVERLAY_UNAVAILABLE;
        }
        if (pose == null) {
            return NativeRuntime.INVALID_PARAMETER;
        }
        overlay.pose = pose.clone();
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static int nativeSetOverlayTransformAbsolute(int contextId, int id, double[] pose) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay == null) {
            return NativeRuntime.OVERLAY_UNAVAILABLE;
        }
        if (pose == null || pose.length < 3) {
            return NativeRuntime.INVALID_PARAMETER;
        }
        overlay.absolute = pose.clone();
        overlay.transformType = 1;
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static int nativeSetOverlayTransformTrackedDeviceRelative(int contextId, int id, double[] pose) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay == null) {
            return NativeRuntime.OVERLAY_UNAVAILABLE;
        }
        if (pose == null || pose.length < 3) {
            return NativeRuntime.INVALID_PARAMETER;
        }
        overlay.fixed = pose.clone();
        overlay.transformType = 2;
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static float[] nativeGetOverlayTransformTrackedDeviceRelative(int contextId, int id) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        if (overlay == null || overlay.fixed == null) {
            return null;
        }
        return new float[] {(float) overlay.fixed[0], (float) overlay.fixed[1], (float) overlay.fixed[2]};
    }

    @Implementation
    protected static int nativeGetOverlayTransformType(int contextId, int id) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        return overlay != null ? overlay.transformType : 0;
    }

    @Implementation
    protected static int nativeShowOverlay(int contextId, int id) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.shown = true);
    }

    @Implementation
    protected static int nativeHideOverlay(int contextId, int id) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.shown = false);
    }

    @Implementation
    protected static boolean nativeIsOverlayShow(int contextId, int id) {
        NativeRuntime.Overlay overlay = NativeRuntime.overlay(contextId, id);
        return overlay != null && overlay.shown;
    }

    @Implementation
    protected static int nativeSetSystemOverlayDuration(int timeoutMs) {
        NativeRuntime.keep("nativeSetSystemOverlayDuration", timeoutMs);
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static int nativeSetOverlayFocus(int contextId, boolean focus) {
        NativeRuntime.keep("nativeSetOverlayFocus", contextId, focus);
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static int nativeSetShadowAlpha(int contextId, float alpha) {
        NativeRuntime.keep("nativeSetShadowAlpha", contextId, alpha);
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static int nativeSetOverlaySize(int contextId, int id, float size) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.size = size);
    }

    @Implementation
    protected static int nativeSetOverlayWidth(int contextId, int id, float width) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.width = width);
    }

    @Implementation
    protected static int nativeSetOverlayHeight(int contextId, int id, float height) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.height = height);
    }

    @Implementation
    protected static int nativeSetShowShadow(int contextId, int id, boolean show) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.showShadow = show);
    }

    @Implementation
    protected static int nativeSetShowGaze(int contextId, int id, boolean show) {
        return NativeRuntime.changeOverlay(contextId, id, overlay -> overlay.showGaze = show);
    }

    @Implementation
    protected static int nativeResetZeroPose() {
        Object[] count = NativeRuntime.getAttribute("nativeResetZeroPose");
        NativeRuntime.keep("nativeResetZeroPose", count == null ? 1 : (Integer) count[0] + 1);
        return NativeRuntime.NONE;
    }

    @Implementation
    protected static void nativeGazeBitmap(int contextId, Bitmap bitmap) {
        synchronized (NativeRuntime.sLock) {
            NativeRuntime.sGazeBitmap.put(contextId, bitmap);
        }
    }

    @Implementation
    protected static void nativeLoadingBitmap(int contextId, Bitmap bitmap) {
        synchronized (NativeRuntime.sLock) {
            NativeRuntime.sLoadingBitmap.put(contextId, bitmap);
            Integer frames = NativeRuntime.sLoadingFrames.get(contextId);
            NativeRuntime.sLoadingFrames.put(contextId, frames == null ? 1 : frames + 1);
        }
    }

    @Implementation
    protected static void nativeSetOverlayMSAA(int contextId, int msaa) {
        NativeRuntime.keep("nativeSetOverlayMSAA", contextId, msaa);
    }
}
