/*
 * Stand-in for the native performance manager behind com.htc.vr.sdk.VRVrModeService in the VR
 * client runtime: it keeps whether it runs.
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.sdk.VRVrModeService", isInAndroidSdk = false)
public class ShadowVRVrModeService {

    @Implementation
    protected boolean nativeInitVRPerformanceManager() {
        NativeRuntime.sPerformanceManagerResumed = false;
        return true;
    }

    @Implementation
    protected void nativeResumeVRPerformanceManager() {
        NativeRuntime.sPerformanceManagerResumed = true;
    }

    @Implementation
    protected void nativePauseVRPerformanceManager() {
        NativeRuntime.sPerformanceManagerResumed = false;
    }
}
