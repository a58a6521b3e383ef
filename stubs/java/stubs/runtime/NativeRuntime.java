/*
 * Stand-in for the VR client runtime's native renderer (libvr_jni / libwvr_runtime) as the SDK's
 * natives reach it. The Shadow* classes beside it are its JNI entry points. It runs the render loop
 * on the thread that calls RenderBase.nativeInit until nativeQuit, reports the client ready to the
 * active platform as the runtime does (VRActivityDecorator.onNativeReady, then
 * VRPlatform.triggerClientReady on the render thread), mirrors each frame into the virtual displays
 * it was given, hands its two eye textures to the remote compositor's DoubleWideRenderer when the
 * VR context has one, and keeps every attribute, overlay and vsync value it is told so it can answer
 * them.
 */
package stubs.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Surface;

import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRAndroidContext;
import com.htc.vr.sdk.VRPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class NativeRuntime {
    private static final String TAG = "NativeRuntime";
    private static final long FRAME_MS = 16;

    // Native overlay result codes (VROverlayError values)
    static final int NONE = 0;
    static final int OVERLAY_UNAVAILABLE = 1;
    static final int INVALID_PARAMETER = 4;

    static final Object sLock = new Object();

    // Device settings: record the mirrored display to MP4 once the client is ready; SVR native layer
    static boolean sRecordFlag;
    static boolean sSupportSvr;

    // Render loop
    static boolean sRunning;
    static boolean sQuit;
    private static int sGeneration;
    static boolean sSurfaceReady;
    static boolean sPaused;
    static boolean sATWPaused;
    static int[] sSurfaceSize = new int[3];
    static float sRefreshRate;
    static long sFrames;
    static int sClientReadyCount;
    static int sCustomContextSurfaceType;
    static int sLastKeyDown = -1;
    static int sLastKeyUp = -1;
    static int sBackKeys;
    static int sLowMemory;

    // The platform that set itself active (WvrVRPlatform.setClientActive)
    static Object sPlatform;
    static boolean sClientActive;
    private static boolean sClientReported;

    // Values the SDK hands to native, by native method name
    static final Map<String, Object[]> sAttributes = new HashMap<>();

    // Virtual displays: index -> {surface, mirror mode}
    static final Map<Integer, Object[]> sVirtualDisplays = new LinkedHashMap<>();
    private static int sNextDisplay = 1;

    // Overlays, per context id
    static final Map<Integer, Map<Integer, Overlay>> sOverlays = new HashMap<>();
    static final Map<Integer, Bitmap> sGazeBitmap = new HashMap<>();
    static final Map<Integer, Bitmap> sLoadingBitmap = new HashMap<>();
    static final Map<Integer, Integer> sLoadingFrames = new HashMap<>();
    private static int sNextOverlay = 1;
    private static int sNextSerial = 1;

    // Vsync feed
    static float sVsyncRefreshRate;
    static double sLastVsyncTime;
    static long sLastVsyncCounter;
    static long sVsyncCount;
    static int sVsyncThreadId;
    static boolean sVsyncShutdown;

    // Performance manager
    static boolean sPerformanceManagerResumed;

    static final class Overlay {
        int flag;
        boolean shown;
        float[] color = {1.0f, 1.0f, 1.0f};
        float alpha = 1.0f;
        double[] pose;
        double[] absolute;
        double[] fixed;
        int transformType;
        float size = 1.0f;
        float width = 1.0f;
        float height = 1.0f;
        boolean showShadow;
        boolean showGaze;
        Bitmap bitmap;
        int[] eglImage;
        final List<Integer> serials = new ArrayList<>();
    }

    private NativeRuntime() {
    }

    // ---- Render loop ----

    static int renderLoop() {
        final int generation;
        synchronized (sLock) {
            generation = ++sGeneration;
            sRunning = true;
            sQuit = false;
            sClientReported = false;
            sLock.notifyAll();
        }
        Log.d(TAG, "render loop start");
        while (true) {
            Object platform = null;
            boolean render;
            synchronized (sLock) {
                if (sQuit || generation != sGeneration) {
                    break;
                }
                render = sSurfaceReady && !sPaused;
                if (sClientActive && sSurfaceReady && !sClientReported && sPlatform != null) {
                    sClientReported = true;
                    platform = sPlatform;
                }
            }
            if (platform != null) {
                reportClientReady(platform);
            }
            if (render) {
                renderFrame();
            }
            synchronized (sLock) {
                if (!sQuit) {
                    try {
                        sLock.wait(FRAME_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sLock) {
            if (generation == sGeneration) {
                sRunning = false;
            }
            sLock.notifyAll();
        }
        Log.d(TAG, "render loop end");
        return 0;
    }

    private static void reportClientReady(Object platform) {
        try {
            if (sClientReadyCount == 0) {
                Field field = VRPlatform.class.getDeclaredField("mDecorator");
                field.setAccessible(true);
                ((VRActivityDecorator) field.get(platform)).onNativeReady();
            }
            ((VRPlatform) platform).triggerClientReady();
        } catch (Exception e) {
            Log.e(TAG, "client ready failed", e);
        }
        synchronized (sLock) {
            sClientReadyCount++;
            sLock.notifyAll();
        }
    }

    // The runtime's eye textures (GL texture names on its render thread)
    private static final int LEFT_EYE_TEXTURE = 1;
    private static final int RIGHT_EYE_TEXTURE = 2;

    // One frame: the stand-in draws no scene, so the frame is cleared; each virtual display gets it.
    // With a remote compositor both eyes go to the double-wide layer.
    private static void renderFrame() {
        drawEyes();
        List<Surface> targets = new ArrayList<>();
        synchronized (sLock) {
            sFrames++;
            for (Object[] display : sVirtualDisplays.values()) {
                targets.add((Surface) display[0]);
            }
            sLock.notifyAll();
        }
        for (Surface surface : targets) {
            try {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLACK);
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                Log.w(TAG, "virtual display surface unusable: " + e);
            }
        }
    }

    private static void drawEyes() {
        try {
            Field singleton = RenderBase.class.getDeclaredField("mSingleton");
            Field field = RenderBase.class.getDeclaredField("mVRContext");
            singleton.setAccessible(true);
            field.setAccessible(true);
            Object renderBase = singleton.get(null);
            Object context = renderBase != null ? field.get(renderBase) : null;
            if (context == null) {
                return;
            }
            Method getter = VRAndroidContext.class.getDeclaredMethod("getDoubleWideRenderer");
            getter.setAccessible(true);
            Object renderer = getter.invoke(context);
            if (renderer == null) {
                return;
            }
            renderer.getClass().getMethod("drawLeftEye", int.class).invoke(renderer, LEFT_EYE_TEXTURE);
            renderer.getClass().getMethod("drawRightEye", int.class).invoke(renderer, RIGHT_EYE_TEXTURE);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "eye draw failed: " + e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no VR context", e);
        }
    }

    static void quit() {
        synchronized (sLock) {
            sQuit = true;
            sLock.notifyAll();
        }
    }

    static void setClientActive(Object platform, boolean active) {
        synchronized (sLock) {
            sPlatform = platform;
            sClientActive = active;
            if (!active) {
                sClientReported = false;
            }
            sLock.notifyAll();
        }
    }

    static void setSurfaceReady(boolean ready) {
        synchronized (sLock) {
            sSurfaceReady = ready;
            sLock.notifyAll();
        }
    }

    static void setPaused(boolean paused) {
        synchronized (sLock) {
            sPaused = paused;
            sLock.notifyAll();
        }
    }

    static void keep(String name, Object... values) {
        synchronized (sLock) {
            sAttributes.put(name, values);
        }
    }

    // ---- Virtual displays ----

    static int addVirtualDisplay(Surface surface, int mirrorMode) {
        if (surface == null) {
            return -1;
        }
        synchronized (sLock) {
            int index = sNextDisplay++;
            sVirtualDisplays.put(index, new Object[] {surface, mirrorMode});
            return index;
        }
    }

    static void removeVirtualDisplay(int index) {
        synchronized (sLock) {
            sVirtualDisplays.remove(index);
        }
    }

    // ---- Overlays ----

    static Overlay overlay(int contextId, int id) {
        synchronized (sLock) {
            Map<Integer, Overlay> overlays = sOverlays.get(contextId);
            return overlays != null ? overlays.get(id) : null;
        }
    }

    /** Changes the context's overlay: NONE, or OVERLAY_UNAVAILABLE when the context has no such overlay. */
    static int changeOverlay(int contextId, int id, Consumer<Overlay> change) {
        Overlay overlay = overlay(contextId, id);
        if (overlay == null) {
            return OVERLAY_UNAVAILABLE;
        }
        change.accept(overlay);
        return NONE;
    }

    static int createOverlay(int contextId, int flag) {
        if (contextId == 0) {
            return -1;
        }
        synchronized (sLock) {
            Overlay overlay = new Overlay();
            overlay.flag = flag;
            int id = sNextOverlay++;
            Map<Integer, Overlay> overlays = sOverlays.get(contextId);
            if (overlays == null) {
                overlays = new LinkedHashMap<>();
                sOverlays.put(contextId, overlays);
            }
            overlays.put(id, overlay);
            return id;
        }
    }

    static int destroyOverlay(int contextId, int id) {
        synchronized (sLock) {
            Map<Integer, Overlay> overlays = sOverlays.get(contextId);
            return overlays != null && overlays.remove(id) != null ? NONE : OVERLAY_UNAVAILABLE;
        }
    }

    static int nextSerial(int contextId, int id) {
        Overlay overlay = overlay(contextId, id);
        if (overlay == null) {
            return -1;
        }
        synchronized (sLock) {
            int serial = sNextSerial++;
            overlay.serials.add(serial);
            return serial;
        }
    }

    static int queued(int contextId) {
        synchronized (sLock) {
            int count = 0;
            Map<Integer, Overlay> overlays = sOverlays.get(contextId);
            if (overlays != null) {
                for (Overlay overlay : overlays.values()) {
                    count += overlay.serials.size();
                }
            }
            return count;
        }
    }

    // The caller recycles the bitmap after the call, so native keeps its own copy.
    static int setOverlayBitmap(int contextId, int id, Bitmap bitmap, Integer serial) {
        Overlay overlay = overlay(contextId, id);
        if (overlay == null || bitmap == null || bitmap.isRecycled()) {
            return overlay == null ? OVERLAY_UNAVAILABLE : INVALID_PARAMETER;
        }
        synchronized (sLock) {
            if (serial != null && !overlay.serials.remove(serial)) {
                return INVALID_PARAMETER;
            }
            overlay.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return NONE;
        }
    }

    // ---- Test-facing readers (what native was told) ----

    public static void setRecordFlag(boolean record) {
        sRecordFlag = record;
    }

    public static void setSupportSvr(boolean svr) {
        sSupportSvr = svr;
    }

    public static Object[] getAttribute(String nativeMethod) {
        synchronized (sLock) {
            return sAttributes.get(nativeMethod);
        }
    }

    public static boolean isRendering() {
        synchronized (sLock) {
            return sRunning;
        }
    }

    public static boolean isClientActive() {
        synchronized (sLock) {
            return sClientActive;
        }
    }

    public static int[] getSurfaceSize() {
        return sSurfaceSize;
    }

    /** Waits (real time, the render thread is a real thread) until the client was reported ready n times. */
    public static boolean awaitClientReady(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sLock) {
            while (sClientReadyCount < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                sLock.wait(left);
            }
            return true;
        }
    }

    public static Map<Integer, Surface> getVirtualDisplays() {
        synchronized (sLock) {
            Map<Integer, Surface> displays = new LinkedHashMap<>();
            for (Map.Entry<Integer, Object[]> e : sVirtualDisplays.entrySet()) {
                displays.put(e.getKey(), (Surface) e.getValue()[0]);
            }
            return displays;
        }
    }

    public static List<Integer> getOverlayIds(int contextId) {
        synchronized (sLock) {
            Map<Integer, Overlay> overlays = sOverlays.get(contextId);
            return overlays != null ? new ArrayList<>(overlays.keySet()) : new ArrayList<Integer>();
        }
    }

    public static Bitmap getOverlayBitmap(int contextId, int id) {
        Overlay overlay = overlay(contextId, id);
        return overlay != null ? overlay.bitmap : null;
    }

    /** What native keeps of an overlay, by field of Overlay (shown, size, width, pose, eglImage...); null if none. */
    public static Map<String, Object> getOverlayState(int contextId, int id) {
        Overlay overlay = overlay(contextId, id);
        if (overlay == null) {
            return null;
        }
        Map<String, Object> state = new HashMap<>();
        synchronized (sLock) {
            for (Field field : Overlay.class.getDeclaredFields()) {
                try {
                    state.put(field.getName(), field.get(overlay));
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "overlay state " + field.getName() + ": " + e);
                }
            }
        }
        return state;
    }

    public static Bitmap getGazeBitmap(int contextId) {
        synchronized (sLock) {
            return sGazeBitmap.get(contextId);
        }
    }

    public static Bitmap getLoadingBitmap(int contextId) {
        synchronized (sLock) {
            return sLoadingBitmap.get(contextId);
        }
    }

    public static int getLoadingFrames(int contextId) {
        synchronized (sLock) {
            Integer frames = sLoadingFrames.get(contextId);
            return frames != null ? frames : 0;
        }
    }

    public static long getVsyncCount() {
        synchronized (sLock) {
            return sVsyncCount;
        }
    }

    public static double getLastVsyncTime() {
        synchronized (sLock) {
            return sLastVsyncTime;
        }
    }

    public static long getLastVsyncCounter() {
        synchronized (sLock) {
            return sLastVsyncCounter;
        }
    }

    public static int getVsyncThreadId() {
        return sVsyncThreadId;
    }

    public static boolean isVsyncShutdown() {
        return sVsyncShutdown;
    }

    public static float getVsyncRefreshRate() {
        return sVsyncRefreshRate;
    }

    public static boolean isPerformanceManagerResumed() {
        return sPerformanceManagerResumed;
    }

    public static void reset() {
        synchronized (sLock) {
            sGeneration++;
            sLock.notifyAll();
            sRecordFlag = false;
            sSupportSvr = false;
            sRunning = false;
            sSurfaceReady = false;
            sPaused = false;
            sATWPaused = false;
            sSurfaceSize = new int[3];
            sRefreshRate = 0;
            sFrames = 0;
            sClientReadyCount = 0;
            sCustomContextSurfaceType = 0;
            sLastKeyDown = -1;
            sLastKeyUp = -1;
            sBackKeys = 0;
            sLowMemory = 0;
            sPlatform = null;
            sClientActive = false;
            sClientReported = false;
            sAttributes.clear();
            sVirtualDisplays.clear();
            sNextDisplay = 1;
            sOverlays.clear();
            sGazeBitmap.clear();
            sLoadingBitmap.clear();
            sLoadingFrames.clear();
            sVsyncRefreshRate = 0;
            sLastVsyncTime = 0;
            sLastVsyncCounter = 0;
            sVsyncCount = 0;
            sVsyncThreadId = 0;
            sVsyncShutdown = false;
            sPerformanceManagerResumed = false;
        }
    }
}
