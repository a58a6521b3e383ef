/*
 * Stand-in for the native side of com.htc.vr.sdk.RenderBase in the VR client runtime: its JNI entry
 * points into NativeRuntime (the render loop, surface, pause and key state).
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.htc.vr.sdk.RenderBase", isInAndroidSdk = false)
public class ShadowRenderBase {

    @Implementation
    protected static int nativeInit(Object arguments) {
        return NativeRuntime.renderLoop();
    }

    @Implementation
    protected static void nativeInit4CustomContextSurfaceType(int type) {
        NativeRuntime.sCustomContextSurfaceType = type;
    }

    @Implementation
    protected static void nativeQuit() {
        NativeRuntime.quit();
    }

    @Implementation
    protected static void nativeOnPause() {
        NativeRuntime.setPaused(true);
    }

    @Implementation
    protected static void nativeOnResume() {
        NativeRuntime.setPaused(false);
    }

    @Implementation
    protected static void nativeATWPause() {
        NativeRuntime.sATWPaused = true;
    }

    @Implementation
    protected static void nativeATWResume() {
        NativeRuntime.sATWPaused = false;
    }

    @Implementation
    protected static int nativeIsATWActive() {
        return NativeRuntime.sRunning && !NativeRuntime.sATWPaused ? 1 : 0;
    }

    @Implementation
    protected static void onNativeSurfaceChanged() {
        NativeRuntime.setSurfaceReady(true);
    }

    @Implementation
    protected static void onNativeSurfaceDestroyed() {
        NativeRuntime.setSurfaceReady(false);
    }

    @Implementation
    protected static void onNativeResize(int width, int height, int format, float rate) {
        NativeRuntime.sSurfaceSize = new int[] {width, height, format};
        NativeRuntime.sRefreshRate = rate;
    }

    @Implementation
    protected static void onNativeKeyDown(int keycode) {
        NativeRuntime.sLastKeyDown = keycode;
    }

    @Implementation
    protected static void onNativeKeyUp(int keycode) {
        NativeRuntime.sLastKeyUp = keycode;
    }

    @Implementation
    protected static void nativeOnBackKey() {
        NativeRuntime.sBackKeys++;
    }

    @Implementation
    protected static void nativeLowMemory() {
        NativeRuntime.sLowMemory++;
    }

    @Implementation
    protected boolean nativeGetRecordFlag() {
        return NativeRuntime.sRecordFlag;
    }

    @Resetter
    public static void reset() {
        NativeRuntime.reset();
    }
}
