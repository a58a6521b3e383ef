/*
 * Shared base for the concrete platforms. Lifecycle and config calls fan out in a fixed order: the
 * config connector, then the VR mode service, then the optional overlay connector mConnector,
 * which only a subclass assigns and which every call checks for null. Screenshots and screen
 * recording both mirror the display into a Surface through nativeVirtualDisplayAdd; a screenshot
 * removes its display itself once the first frame arrives, while a recording keeps it until
 * stopScreenRecord. Fade-out durations and the platform type are static, so every instance and
 * caller sees the same values.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Base of the VR platforms. It forwards the VR activity's lifecycle to its connectors (OEM config,
 * Android VR mode and, when a subclass sets one, the overlay connector), serves the OEM's
 * screenshot and screen record requests through native virtual displays, and holds the natives the
 * SDK calls.
 */
public abstract class VRPlatform implements VRPlatformInterface {
    private static final String TAG = "VRPlatform";

    /**
     * "WVR" or "SVR", set by the subclass in use.
     */
    protected static String mVRPlatformType = "";

    /**
     * Fade-out durations in ms, indexed by type: 1 for the activity, 2 for the OEM.
     */
    private static int[] mFadeOutDuration = new int[3];

    /**
     * Activity the constructor cast from the given Context; lifecycle calls, display metrics and
     * finish all go through it.
     */
    protected final Activity mOwner;
    protected final VRActivityDecorator mDecorator;
    // Context (Activity)'s id
    protected int mContextId;
    protected VRConfigServiceConnector mConfigServiceConnector;
    protected VRVrModeService mVrModeService;
    /**
     * Optional overlay connector; null unless a subclass assigns it, and reset to null by
     * onOverlayDestroy.
     */
    protected VRServiceConnectorDecorator mConnector = null;

    public VRPlatform(Context context, VRActivityDecorator decorator) {
        // Throws ClassCastException when the Context is not an Activity, before any connector is
        // built.
        mOwner = (Activity) context;
        mDecorator = decorator;
        // Identity hash of the owner, stable for its lifetime and independent of any overridden
        // hashCode.
        mContextId = System.identityHashCode(mOwner);
        // Both connectors are created eagerly with the same decorator, so they are never null in
        // later callbacks.
        mConfigServiceConnector = new VRConfigServiceConnector(decorator);
        mVrModeService = new VRVrModeService(decorator);
    }

    /**
     * Returns the empty string until a subclass assigns a type.
     */
    public static String getPlatformType() {
        return mVRPlatformType;
    }

    public static int getFadeOutDuration(int type) {
        // The backing array has three slots, so types 0 to 2 are valid and others throw
        // ArrayIndexOutOfBoundsException; an unset type reads as 0.
        return mFadeOutDuration[type];
    }

    public static void setFadeOutDuration(int type, int duration) {
        Log.d(TAG, "[FadeOut] setFadeOutDuration type = " + type + " duration = " + duration);
        // Static: a duration set through any instance or caller applies to all.
        mFadeOutDuration[type] = duration;
    }

    /**
     * RenderBase covers the mirror view with the runtime loading logo until the client is ready.
     */
    public static boolean showLoadingLogo() {
        // Constant true; nothing in this class can turn the logo off.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Same order as the other fan-out methods; the overlay connector, if set, sees onCreate
        // last.
        mConfigServiceConnector.onCreate(mOwner, savedInstanceState);
        mVrModeService.onCreate(mOwner, savedInstanceState);
        if (mConnector != null) {
            mConnector.onCreate(mOwner, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * The overlay connector is resumed by the subclass, together with the native overlays.
     */
    @Override
    public void onResume() {
        mConfigServiceConnector.onVRActivityResume();
        mVrModeService.onVRActivityResume();
    }

    @Override
    public void onPause() {
        mConfigServiceConnector.onVRActivityPause();
        mVrModeService.onVRActivityPause();
        // The VR mode service gets a client-pause notice after its own pause, a step the other
        // connectors do not get.
        mVrModeService.triggerClientPause();
        if (mConnector != null) {
            // Unlike onResume, pause does reach the overlay connector here.
            mConnector.onVRActivityPause();
        }
    }

    @Override
    public void onPostPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        mConfigServiceConnector.onDestroy();
        mVrModeService.onDestroy();
        // Tears down the overlay connector last, through the same method a subclass can call on
        // its own.
        onOverlayDestroy();
    }

    @Override
    public void onOverlayDestroy() {
        if (mConnector != null) {
            mConnector.onDestroy();
            // Nulling it makes a second call a no-op and keeps later callbacks from reaching a
            // destroyed connector.
            mConnector = null;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The config connector runs first: it loads the loading animation the overlay connector uses.
     */
    @Override
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        mConfigServiceConnector.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        mVrModeService.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        if (mConnector != null) {
            mConnector.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        }
    }

    @Override
    public void onConfigChanged(Bundle bundle) {
        mConfigServiceConnector.onConfigChanged(bundle);
        mVrModeService.onConfigChanged(bundle);
        if (mConnector != null) {
            mConnector.onConfigChanged(bundle);
        }
    }

    /**
     * The runtime calls this on its render thread each time the client renders.
     */
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        // Client-ready fans out to all three in the usual order before the overlay resume below.
        mConfigServiceConnector.triggerClientReady();
        mVrModeService.triggerClientReady();
        if (mConnector != null) {
            mConnector.triggerClientReady();
            // Resuming here, on every client-ready call, ties the overlay resume to actual
            // rendering rather than to the activity's onResume.
            mConnector.onVROverlayResume();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // false: the base platform consumes no input, so a caller falls back to its own handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Without a render host there is no transition to run, so the activity just finishes.
     */
    @Override
    public void closeVrActivity() {
        mOwner.finish();
    }

    /**
     * The hooks from here to registerMirrorScreenSettingCallback do nothing in this class.
     */
    @Override
    public void hookUnitySurface(SurfaceView unityPlayer) {
    }

    @Override
    public void setPresentView(View view) {
    }

    @Override
    public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity) {
    }

    @Override
    public void setCustomContextSurfaceType(int customContextSurfaceType) {
    }

    @Override
    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback) {
    }

    @Override
    public void setFadeOutEnable(int type) {
        // Passes the type straight to the native side; nothing is stored in mFadeOutDuration.
        setFadeOutEnableStatic(type);
    }

    /**
     * Mirrors one frame into an ImageReader through a virtual display and sends it to the OEM as
     * the screenshot. Returns false when no virtual display could be attached.
     */
    @Override
    public boolean takeScreenshot(int type) {
        // The capture size is the Activity's current display metrics, in pixels.
        DisplayMetrics metrics = mOwner.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // One buffer is enough because only the first frame is used.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // A dedicated thread receives the frame callbacks so the caller's thread is not blocked;
        // the listener quits it when done.
        final HandlerThread thread = new HandlerThread(TAG + " screenshot");
        thread.start();
        // One-slot array: a final cell the listener can read, and also the lock both sides hold
        // around the index.
        final int[] index = new int[1];

        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                // May be null when no new frame is queued; the listener then waits for the next
                // callback.
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // RGBA_8888 has one plane, holding all four channels per pixel.
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // A row may be wider than the image; the padding is cut off after the copy.
                Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                // Closed right after the copy so the reader's single buffer is released.
                image.close();
                // Crops the padding: with width 1080, a row stride of 4352 bytes and a pixel
                // stride of 4, padded is 1088 pixels wide and the last 8 columns are dropped.
                Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                synchronized (index) {
                    // Waits here if nativeVirtualDisplayAdd has not yet returned, so the right
                    // display is removed.
                    nativeVirtualDisplayRemove(index[0]);
                }
                // Closing the reader and quitting the thread after the first frame makes each call
                // a one-shot capture.
                reader.close();
                thread.quitSafely();
                Log.d(TAG, "takeScreenshot done " + width + "x" + height);
                // The bitmap goes to the decorator on the listener thread.
                mDecorator.sendScreenshot(bitmap);
            }
        }, new Handler(thread.getLooper()));

        // The first frame may arrive before the index is known, so the listener waits for it.
        synchronized (index) {
            index[0] = nativeVirtualDisplayAdd(reader.getSurface(), type, 1);
        }
        // An index of 0 or less means no virtual display was attached, so this path cleans up the
        // reader and thread itself.
        if (index[0] <= 0) {
            Log.d(TAG, "takeScreenshot failed, virtual display index = " + index[0]);
            reader.close();
            thread.quitSafely();
            return false;
        }
        // true only means capture started; the bitmap is delivered later, asynchronously.
        return true;
    }

    /**
     * Returns the index of the virtual display that mirrors into the surface.
     */
    @Override
    public int startScreenRecord(Surface surface, int type) {
        // Unlike takeScreenshot, the index is returned without checking it; the display stays
        // attached until stopScreenRecord receives it.
        int index = nativeVirtualDisplayAdd(surface, type, 1);
        Log.d(TAG, "startScreenRecord index = " + index);
        return index;
    }

    @Override
    public void stopScreenRecord(int index) {
        Log.d(TAG, "stopScreenRecord index = " + index);
        // The caller must pass back the index startScreenRecord returned.
        nativeVirtualDisplayRemove(index);
    }

    // Fade out, viewport and virtual displays
    public static native void setFadeOutEnableStatic(int type);
    public static native void setViewportOffset(float x, float y, boolean isSvr);
    /**
     * Both callers here pass the request type as mirrorMode and 1 as enable.
     */
    public static native int nativeVirtualDisplayAdd(Surface surface, int mirrorMode, int enable);
    public static native void nativeVirtualDisplayRemove(int index);

    // OEM config
    public static native void nativeCustomizeChaperone(int contextId, Bitmap tile, Bitmap camera, float scaleTile, float scaleCamera, float extendHeight);
    public static native void nativeRecordBitmap(int contextId, Bitmap bitmap, float x, float y, float z);
    public static native void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute attribute);
    public static native void nativeSetBeamPolicy(int contextId, boolean singleBeam);
    public static native void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute attribute);
    public static native void nativeSetArmModel(VRConfigServiceConnector.ControllerArmModelAttribute attribute);
    public static native void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute attribute);
    public static native void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute attribute);
    public static native void nativeSetControllerTranslation(float x, float y, float z);
    public static native void nativeSetBatteryShowHidePolicy(int policy);
    public static native void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute attribute);
    public static native void nativeSetStencilMeshConfig(VRConfigServiceConnector.StencilMeshConfigAttribute attribute);
    public static native void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig config);
    public static native void nativeSetFoveationConfig(VRConfigServiceConnector.FoveationConfig config);
    public static native void nativeSetBoundaryBlurConfig(boolean enable);

    // Overlays of the activity, keyed by its context id
    public static native void nativeOverlayOnResume(int contextId);
    public static native int nativeCreateOverlay(int contextId, int flag);
    public static native int nativeRecreateOverlay(int contextId, int preId, int flag);
    public static native int nativeDestroyOverlay(int contextId, int id);
    public static native int nativeGetNextSerialNumber(int contextId, int id);
    public static native int nativeGetTotalCountInQueue(int contextId);
    public static native void nativeRemoveOverlaySerialNumber(int contextId, int id, int serialNumber);
    public static native int nativeWaitSetOverlay(int contextId, int id, Bitmap bitmap, int serialNumber);
    public static native int nativeSetOverlay(int contextId, int id, Bitmap bitmap);
    public static native void nativeSetOverlayEGLImage(int contextId, int id, int texture, int width, int height);
    public static native int nativeSetOverlayColor(int contextId, int id, float red, float green, float blue);
    public static native float[] nativeGetOverlayColor(int contextId, int id);
    public static native int nativeSetOverlayAlpha(int contextId, int id, float alpha);
    public static native float nativeGetOverlayAlpha(int contextId, int id);
    public static native int nativeSetOverlayPose(int contextId, int id, double[] pose);
    public static native int nativeSetOverlayTransformAbsolute(int contextId, int id, double[] pose);
    public static native int nativeSetOverlayTransformTrackedDeviceRelative(int contextId, int id, double[] pose);
    public static native float[] nativeGetOverlayTransformTrackedDeviceRelative(int contextId, int id);
    public static native int nativeGetOverlayTransformType(int contextId, int id);
    public static native int nativeShowOverlay(int contextId, int id);
    public static native int nativeHideOverlay(int contextId, int id);
    public static native boolean nativeIsOverlayShow(int contextId, int id);
    public static native int nativeSetSystemOverlayDuration(int timeoutMs);
    public static native int nativeSetOverlayFocus(int contextId, boolean focus);
    public static native int nativeSetShadowAlpha(int contextId, float alpha);
    public static native int nativeSetOverlaySize(int contextId, int id, float size);
    public static native int nativeSetOverlayWidth(int contextId, int id, float width);
    public static native int nativeSetOverlayHeight(int contextId, int id, float height);
    public static native int nativeSetShowShadow(int contextId, int id, boolean show);
    public static native int nativeSetShowGaze(int contextId, int id, boolean show);
    public static native int nativeResetZeroPose();
    public static native void nativeGazeBitmap(int contextId, Bitmap bitmap);
    public static native void nativeLoadingBitmap(int contextId, Bitmap bitmap);
    public static native void nativeSetOverlayMSAA(int contextId, int msaa);
}
