/*
 * Stand-in for the native side of com.htc.vr.sdk.VR in the VR client runtime: whether the device's
 * native layer is SVR (NativeRuntime.setSupportSvr; WVR unless set).
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.sdk.VR", isInAndroidSdk = false)
public class ShadowVR {

    @Implementation
    protected boolean nativeIsSupportSvr() {
        return NativeRuntime.sSupportSvr;
    }
}
