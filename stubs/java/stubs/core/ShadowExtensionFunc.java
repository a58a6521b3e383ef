/*
 * Stand-in for the extension registry of the native VR runtime (libwvr_runtime): it keeps the
 * callback registered last, which the runtime calls for WVR_Init, WVR_Quit and
 * WVR_SetInputRequest.
 */
package stubs.core;

import com.htc.vr.core.ExtensionFunc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.htc.vr.core.ExtensionFunc")
public class ShadowExtensionFunc {
    private static ExtensionFunc.Callback sCallback;

    public static synchronized void reset() {
        sCallback = null;
    }

    @Implementation
    protected static synchronized void nativeRegister(ExtensionFunc.Callback callback) {
        sCallback = callback;
    }

    public static synchronized ExtensionFunc.Callback callback() {
        return sCallback;
    }
}
