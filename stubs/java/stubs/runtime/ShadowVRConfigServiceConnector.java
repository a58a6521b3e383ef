/*
 * Stand-in for the native side of com.htc.vr.sdk.VRConfigServiceConnector in the VR client
 * runtime: it keeps the neck model offset.
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.sdk.VRConfigServiceConnector", isInAndroidSdk = false)
public class ShadowVRConfigServiceConnector {

    @Implementation
    protected static void nativeSetNeckModelOffset(float vertical, float horizontal) {
        NativeRuntime.keep("nativeSetNeckModelOffset", vertical, horizontal);
    }
}
