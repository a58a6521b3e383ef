/*
 * Hands a Java callback to the native runtime through JNI, so native code can call back into Java.
 * Registration happens in the constructor. Because nativeRegister is static, each new
 * ExtensionFunc calls it again with its own callback.
 */
package com.htc.vr.core;

import android.content.Context;

/**
 * Registers a callback with the native runtime, which then calls it for WVR_Init, WVR_Quit and
 * WVR_SetInputRequest.
 */
public class ExtensionFunc {

    public interface Callback {
        // Called by native WVR_Init
        int init(int buildVersion);

        // Called by native WVR_Quit
        void quit();

        // Called by native WVR_SetInputRequest
        boolean setInputRequest(int type, InputAttribute[] input);
    }

    // Hand the callback to native, which keeps it for the calls above
    static native void nativeRegister(Callback callback);

    public ExtensionFunc(Context context, Callback callback) {
        nativeRegister(callback);
    }
}
