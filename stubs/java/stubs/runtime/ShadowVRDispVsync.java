/*
 * Stand-in for the native side of com.htc.vr.sdk.VRDispVsync in the VR client runtime: it takes
 * the vsync feed (refresh rate, each frame's time and counter, the vsync thread).
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.sdk.VRDispVsync", isInAndroidSdk = false)
public class ShadowVRDispVsync {

    @Implementation
    protected void initNative(float refreshRate) {
        synchronized (NativeRuntime.sLock) {
            NativeRuntime.sVsyncRefreshRate = refreshRate;
            NativeRuntime.sVsyncShutdown = false;
        }
    }

    @Implementation
    protected boolean setVsyncTimer(double frameTimeNanos, long counter) {
        synchronized (NativeRuntime.sLock) {
            if (NativeRuntime.sVsyncShutdown) {
                return false;
            }
            NativeRuntime.sLastVsyncTime = frameTimeNanos;
            NativeRuntime.sLastVsyncCounter = counter;
            NativeRuntime.sVsyncCount++;
            return true;
        }
    }

    @Implementation
    protected void shutdownNative() {
        synchronized (NativeRuntime.sLock) {
            NativeRuntime.sVsyncShutdown = true;
        }
    }

    @Implementation
    protected void setVsyncThreadId(int id) {
        NativeRuntime.sVsyncThreadId = id;
    }
}
