/*
 * Stand-in for the native side of com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform in the VR client
 * runtime: the platform that sets itself active is the one the render loop reports the client
 * ready to.
 */
package stubs.runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform", isInAndroidSdk = false)
public class ShadowWvrVRPlatform {
    @RealObject
    private Object mRealPlatform;

    @Implementation
    protected void setClientActive(boolean enabled) {
        NativeRuntime.setClientActive(mRealPlatform, enabled);
    }
}
